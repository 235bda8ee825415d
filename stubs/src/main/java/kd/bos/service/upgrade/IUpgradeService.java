// Stand-in for the host platform's IUpgradeService.
package kd.bos.service.upgrade;

public interface IUpgradeService {
    UpgradeResult beforeExecuteSqlWithResult(String version, String planName, String dbRouteKey, String scriptName);
}
