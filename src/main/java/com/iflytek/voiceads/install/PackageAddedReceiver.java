/*
 * Handles package-added broadcasts for an InstallMonitor. After refreshing the monitor it scans
 * its tasks, and each task in state 1 that matches the new package, or is named "noPackage", moves
 * to state 2. That task's extra is then passed to InstallMonitor.access$12700.
 */
package com.iflytek.voiceads.install;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.iflytek.voiceads.util.LogUtil;

class PackageAddedReceiver extends BroadcastReceiver
{
  final InstallMonitor monitor;

  PackageAddedReceiver(InstallMonitor paramInstallMonitor)
  {
    monitor = paramInstallMonitor;
  }

  @Override
  public void onReceive(Context paramContext, Intent paramIntent)
  {
    // Any other action delivered to this receiver is ignored.
    if ("android.intent.action.PACKAGE_ADDED".equals(paramIntent.getAction()))
    {
      LogUtil.debug("Ad_Android_SDK", "有应用被add" + paramIntent.getDataString());
      monitor.refresh();
      for (InstallMonitor.InstallTask localInstallTask : monitor.tasks)
      {
        // only tasks still waiting for installation
        if (localInstallTask.state == 1)
        {
          LogUtil.debug("Ad_Android_SDK", localInstallTask.packageName);
          LogUtil.debug("Ad_Android_SDK", paramIntent.getDataString());
          // For this broadcast the data string has the form "package:<name>", and the check is a
          // substring test. A task for "com.example" therefore also matches an install of
          // "com.example.app".
          if (paramIntent.getDataString().contains(localInstallTask.packageName))
          {
            localInstallTask.state = 2;
            InstallMonitor.access$12700(monitor, localInstallTask.extra);
          }
          else if (localInstallTask.packageName.equals("noPackage"))
          {
            localInstallTask.state = 2;
            InstallMonitor.access$12700(monitor, localInstallTask.extra);
          }
          // These two log calls run for every task in state 1, whether or not it matched.
          LogUtil.debug("Ad_Android_SDK", "安装监控");
          LogUtil.log(monitor.context, "监控：安装完成", 2);
        }
      }
    }
  }
}
