// Stand-in for the host platform.
package kd.bos.entity.operate.result;

public interface IOperateInfo {

	String getMessage();
}
