// Stand-in for the host platform's OperationServiceHelper: runs no operation, keeps each request for the host to read.
package kd.bos.servicehelper.operation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.OperateOptionPrivate;
import kd.bos.entity.operate.result.OperationResult;

public class OperationServiceHelper {
    public static final List<List<Object>> REQUESTED = new ArrayList<>();

    public static OperationResult executeOperate(String opKey, String entity, Object[] pksOrObjects, OperateOption option) {
        REQUESTED.add(Arrays.asList(opKey, entity, Arrays.asList(pksOrObjects), ((OperateOptionPrivate) option).getVariables()));
        OperationResult result = new OperationResult();
        result.setSuccess(true);
        return result;
    }
}
