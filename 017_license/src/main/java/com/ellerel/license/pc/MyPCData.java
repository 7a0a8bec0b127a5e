/*
 * Gathers static facts about the host: OS name, version and architecture, whether it runs under
 * VirtualBox, VMware or Docker, boot time, a machine identifier and the host name. The
 * architecture, virtual machine type and boot time are computed once during class initialization,
 * partly by running commands through CmdUtils. getPid builds the identifier from the Windows
 * registry MachineGuid or, on other systems, from MayMac's sorted addresses. Both the identifier
 * and the host name are cached in static fields once a lookup returns a non-empty value.
 */
package com.ellerel.license.pc;

import com.ellerel.license.pc.types.Virtual;
import com.ellerel.license.util.CmdUtils;

import java.net.InetAddress;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class has static constants about computer
 */
public final class MyPCData {
  private static final Logger log = LoggerFactory.getLogger(MyPCData.class);
  private static final Pattern regSz = Pattern.compile("REG_SZ");
  private static final Pattern endLineSplit = Pattern.compile("[\\r\\n]");

  /**
   * Static initializers run in textual order, so OS_NAME must stay above the fields whose
   * initializers call isWindows.
   */
  public static final String OS_NAME = System.getProperty("os.name");
  public static final String OS_VERSION = System.getProperty("os.version");
  public static final String OS_ARCHITECTURE = getArch();
  public static final Virtual VIRTUAL_MACHINE = getVirtualMachine();
  public static final String BOOT_TIME = getBootTime();
  public static final String BIN_SH = "/bin/sh";
  private static String pid = "";
  private static String host = "";

  private MyPCData() {
  }

  /**
   * Find when Windows
   */
  public static boolean isWindows() {
    return OS_NAME.toLowerCase(Locale.getDefault()).contains("win");
  }

  /**
   * Get operation system architecture
   */
  public static String getArch() {
    if (MyPCData.isWindows()) {
      // The ProgramFiles(x86) environment variable exists only on 64-bit Windows, so its presence
      // alone decides the answer.
      if (System.getenv("ProgramFiles(x86)") != null) {
        // 64-bit
        return "64 bit";
      } else {
        // 32-bit
        return "32 bit";
      }
    } else {
      return System.getProperty("os.arch");
    }
  }

  public static String osInfo() {
    return OS_NAME + ", "
            + OS_VERSION + ", "
            + OS_ARCHITECTURE + ", "
            + VIRTUAL_MACHINE.getName() + ", "
            + BOOT_TIME;
  }

  public static String getPid() {
    // An empty pid means it has not been computed yet, so a failed lookup is tried again on the
    // next call instead of being cached.
    if (pid.isEmpty()) {
      String lPid;
      if (isWindows()) {
        lPid = getWinMachineGuid();
        if (lPid.isEmpty()) {
          pid = "";
          return pid;
        }
        // For example, a cleaned value "AB12" gives "WIN-XXX-AB12-XXXXX".
        lPid = "WIN-XXX-" + lPid + "-XXXXX";
      } else {
        List<String> macList = MayMac.getMacAddress();
        if (macList.isEmpty()) {
          return "";
        }
        // For example, the addresses "001A2B3C4D5E" and "0050569C0001" are joined without a
        // separator and give "LINUX-XXX-001A2B3C4D5E0050569C0001-XXXXX"; the sort in MayMac keeps
        // this string the same across runs.
        lPid = String.join("", macList);
        lPid = "LINUX-XXX-" + lPid + "-XXXXX";
      }
      pid = lPid;
    }
    return pid;
  }

  /**
   * Host name is computer address in local network.
   */
  public static String getHost() {
    if (host.isEmpty()) {
      try {
        InetAddress inetAddress = InetAddress.getLocalHost();
        // The name is stored uppercased and trimmed; on failure it stays empty, so the next call
        // tries the lookup again.
        host = inetAddress.getHostName().toUpperCase(Locale.getDefault()).trim();
      } catch (Exception e) {
        log.error(e.getMessage(), e);
        host = "";
      }
    }
    return host;
  }

  /**
   * Read MachineGuid from the Windows registry, using the 64-bit view on 64-bit systems
   */
  private static String getWinMachineGuid() {
    try {
      String cmd = "REG QUERY HKLM\\SOFTWARE\\Microsoft\\Cryptography /v MachineGuid";
      // On 64-bit Windows the /reg:64 switch makes REG read the 64-bit registry view.
      if (getArch().contains("64")) {
        cmd = "REG QUERY HKLM\\SOFTWARE\\Microsoft\\Cryptography /v MachineGuid /reg:64";
      }
      String out = CmdUtils.cmd(cmd, 5L);
      if (!out.contains("REG_SZ")) {
        return "";
      }
      // REG prints the value after its type name, so the text after the last "REG_SZ" is taken as
      // the value; MayMac's separator pattern then removes its hyphens before it is uppercased.
      String[] parsed = regSz.split(out);
      String val = parsed[parsed.length - 1].trim();
      return MayMac.macAddressCleaner.matcher(val).replaceAll("").toUpperCase(Locale.getDefault());
    } catch (Exception e) {
      log.trace("Failed to get pid", e);
    }
    return "";
  }


  /******************************* Virtual Machine ********************************/
  private static Virtual getVirtualMachine() {
    if (isWindows()) {
      return getWindowsVirtual();
    }
    return getLinuxVirtual();
  }

  private static Virtual getWindowsVirtual() {
    Virtual foundedVirtual = Virtual.NONE;
    String cmdLine = "WMIC COMPUTERSYSTEM GET MODEL";
    // Checks the model name for VirtualBox or VMware first; only when neither appears are the two
    // container checks run, and either of them can set DOCKER.
    String result = CmdUtils.cmd(cmdLine, 3L).toLowerCase(Locale.getDefault());
    if (result.contains("virtualbox")) {
      foundedVirtual = Virtual.VIRTUAL_BOX;
    } else if (result.contains("vmware")) {
      foundedVirtual = Virtual.VMWARE;
    } else {
      cmdLine = "powershell.exe Get-Service -Name cexecsvc -ErrorAction SilentlyContinue";
      result = CmdUtils.cmd(cmdLine, 3L).toLowerCase(Locale.getDefault());
      if (result.contains("container")) {
        foundedVirtual = Virtual.DOCKER;
      } else {
        cmdLine = "powershell.exe (Get-ItemProperty \"HKLM:\\SYSTEM\\CurrentControlSet\\Control\")"
                + ".ContainerType -ne $null";
        result = CmdUtils.cmd(cmdLine, 3L).toLowerCase(Locale.getDefault());
        if (result.contains("true")) {
          foundedVirtual = Virtual.DOCKER;
        }
      }
    }
    return foundedVirtual;
  }

  private static Virtual getLinuxVirtual() {
    Virtual foundedVirtual = Virtual.NONE;
    String[] cmdParts = {"/bin/sh", "-c", "dmesg |grep -m1 -i -e virtualbox -e vmware"};
    String result = CmdUtils.cmd(cmdParts, 3L).toLowerCase(Locale.getDefault());
    if (result.contains("virtualbox")) {
      foundedVirtual = Virtual.VIRTUAL_BOX;
    } else if (result.contains("vmware")) {
      foundedVirtual = Virtual.VMWARE;
    }
    // The cgroup of process 1 is searched for "docker" only when dmesg named no hypervisor; the
    // same sh -c array is reused with a new command.
    if (foundedVirtual == Virtual.NONE) {
      cmdParts[2] = "cat /proc/1/cgroup|grep -m1 -i docker";
      result = CmdUtils.cmd(cmdParts, 3L).toLowerCase(Locale.getDefault());
      if (result.contains("docker")) {
        foundedVirtual = Virtual.DOCKER;
      }
    }
    return foundedVirtual;
  }

  /**
   * This need to get last CMD string when content is more complicated and include more information
   */
  private static String lastString(String data) {
    if (data.isEmpty()) {
      return "";
    }
    // Maybe have many rows
    String[] items = endLineSplit.split(data);
    // String.split drops trailing empty strings, so "header\r\nvalue\r\n" yields "value" as the
    // last item.
    if (items.length > 0) {
      return items[items.length - 1].trim();
    }
    return data;
  }

  private static String getBootTime() {
    if (isWindows()) {
      String cmdLine = "WMIC os get lastbootuptime";
      return lastString(CmdUtils.cmd(cmdLine, 3L));
    } else {
     // On other systems the modification time of /proc/1, printed by date -r, is returned as the
     // boot time without any further parsing.
     String[] cmdParts = {"/bin/sh", "-c", "date -r /proc/1"};
     return CmdUtils.cmd(cmdParts, 3L);
    }
  }

}
