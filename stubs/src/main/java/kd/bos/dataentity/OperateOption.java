// Stand-in for the host platform's OperateOption.
package kd.bos.dataentity;

import java.util.HashMap;
import java.util.Map;

public class OperateOption {
    protected final Map<String, String> variables = new HashMap<>();

    public static OperateOption create() {
        return new OperateOptionPrivate();
    }

    public void setVariableValue(String key, String value) {
        variables.put(key, value);
    }
}
