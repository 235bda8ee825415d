// Stand-in for the host platform's DataSet.
package kd.bos.algo;

import java.util.ArrayList;

import kd.bos.dataentity.entity.DynamicObject;

public class DataSet extends ArrayList<DynamicObject> implements AutoCloseable {
    @Override
    public void close() {
    }
}
