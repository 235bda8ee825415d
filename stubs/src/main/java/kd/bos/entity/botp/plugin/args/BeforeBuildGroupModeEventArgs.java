// Stand-in for the host platform's BeforeBuildGroupModeEventArgs.
package kd.bos.entity.botp.plugin.args;

public class BeforeBuildGroupModeEventArgs {
}
