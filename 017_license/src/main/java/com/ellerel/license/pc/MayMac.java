/*
 * Collects the machine's MAC addresses as twelve uppercase hex digits with no separators. It tries
 * three sources in turn: the /sys/class/net directories, the output of ifconfig, and Java's
 * NetworkInterface list. getMacAddress moves to the next source only when the previous one
 * returned nothing. Each source drops interfaces by name prefix through validNetwork, removes
 * colons and hyphens, checks the result against a twelve-digit pattern and skips duplicates. The
 * final list is sorted.
 */
package com.ellerel.license.pc;

import com.ellerel.license.util.CmdUtils;
import com.ellerel.license.util.CommonUtils;

import java.io.IOException;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Methods to work with Mac addresses
 */
public final class MayMac {
  private static final Logger log = LoggerFactory.getLogger(MayMac.class);
  /**
   * Matches exactly twelve hex digits with no separators, the form an address has after
   * macAddressCleaner has run.
   */
  private static final Pattern checkMacAddress = Pattern.compile("^([0-9A-Fa-f]{2}){5}([0-9A-Fa-f]{2})$");
  public static final Pattern macAddressCleaner = Pattern.compile("[:-]");
  private static final Pattern lineSplit = Pattern.compile("(\\r\\n|\\n)");
  /**
   * Finds a separated address anywhere in a line; for example, "ether 00:1a:2b:3c:4d:5e" yields
   * "00:1a:2b:3c:4d:5e".
   */
  private static final Pattern macAddress = Pattern.compile("([0-9A-Fa-f]{2}[:-]){5}([0-9A-Fa-f]{2})");
  /**
   * Matches an interface name at the start of a line up to its first colon, so the matched group
   * keeps the colon, as in "eth0:".
   */
  private static final Pattern macName = Pattern.compile("^(\\w+):");
  public static final String BIN_SH = "/bin/sh";

  private MayMac() {
  }

  /**
   * Get all possible mac addresses from system, sort after finding
   */
  public static List<String> getMacAddress() {
    List<String> macList = new ArrayList<>();
    // The sysfs listing is skipped only when the lowercased OS name is contained in the string
    // "mac"; in every other case it is tried first.
    if (!"mac".contains(MyPCData.OS_NAME.toLowerCase(Locale.getDefault()))) {
      macList = getLinuxMacList();
    }
    // If macList is not found read with IfConfig command
    if (macList.isEmpty()) {
      String[] cmdParts = {"/bin/sh", "-c", "ifconfig"};
      String result = CmdUtils.cmd(cmdParts, 10L).toLowerCase(Locale.getDefault());
      macList = parseIfConfig(result);
    }
    // If macList is not found read with Java functions
    if (macList.isEmpty()) {
      macList = getMacAddressWithJava();
    }
    // Sorting makes the list's order independent of the order in which the source reported
    // interfaces, so the joined value built in MyPCData.getPid stays the same for the same set of
    // addresses.
    Collections.sort(macList);
    return macList;
  }

  /**
   * Check network name. Ignore loopback, sit, pan and Apple Wireless Direct interfaces
   */
  private static boolean validNetwork(String name) {
    // Each prefix is checked only when the name is long enough to hold it, so "lo0" and "loopback"
    // are both rejected, while a one-character name passes every check.
    int len = name.length();
    if (len >= 2) {
      if ("lo".equals(name.substring(0, 2))) {
        return false;
      }
    }
    if (len >= 3) {
      String tmp = name.substring(0, 3);
      if ("sit".equals(tmp) || "pan".equals(tmp)) {
        return false;
      }
    }
    if (len >= 4) {
     if ("awdl".equals(name.substring(0, 4))) {
       return false;
      }
    }
    return true;
  }

  /**
   * Check string is valid mac address
   * @param value mac address
   */
  private static boolean validMac(String value) {
    return checkMacAddress.matcher(value).matches();
  }

  /**
   * Collect mac addresses of valid network interfaces from ifconfig output
   * @param result - cmd call ifconfig result
   */
  public static List<String> parseIfConfig(String result) {
    List<String> macList = new ArrayList<>();
    if (CommonUtils.isEmpty(result)) {
      return macList;
    }
    String[] lines = lineSplit.split(result);
    if (lines.length == 0) {
      return  macList;
    }
    String name = "";
    for (String line : lines) {
      if (line.trim().isEmpty()) {
        continue;
      }
      // A line starting with whitespace keeps the current interface name, so an indented "ether
      // ..." line belongs to the header above it. A header naming an excluded interface sets the
      // name to empty, which suppresses its address lines until the next valid header.
      name = getConfigName(line, name);
      if (!name.isEmpty()) {
        parseIfConfigMacAddressLine(line.trim(), macList);
      }
    }
    return macList;
  }

  private static String getConfigName(String line, String name) {
    char ch = line.charAt(0);
    if (ch == ' ' || ch == '\t' || ch == '\n') {
      return name;
    }
    Matcher matcher = macName.matcher(line);
    if (matcher.find()) {
      String newName = matcher.group().trim();
      if (validNetwork(newName)) {
        return newName;
      } else {
        return "";
      }
    }
    return name;
  }

  private static void parseIfConfigMacAddressLine(String line, List<String> macList) {
    Matcher matcher = macAddress.matcher(line);
    if (matcher.find()) {
      String address = matcher.group();
      address = address.trim();
      addIfConfigMacAddress(address, macList);
    }
  }

  private static void addIfConfigMacAddress(String address, List<String> macList) {
    if (address.isEmpty()) {
      return;
    }
    // For example, "00:1a:2b:3c:4d:5e" becomes "001A2B3C4D5E", which then passes the twelve-digit
    // check.
    address = macAddressCleaner.matcher(address).replaceAll("").toUpperCase(Locale.getDefault());
    if (validMac(address)) {
      if (!macList.contains(address)) {
        macList.add(address);
      }
    }
  }

  /**
   * Read mac addresses from directory /sys/class/net/ valid folders
   */
  public static List<String> getLinuxMacList() {
    List<String> macList = new ArrayList<>();
    Path networkDevices = Paths.get("/sys/class/net/");
    // Files.list sits in try-with-resources so the directory stream is closed. A missing or
    // unreadable directory is logged and yields an empty list, which makes getMacAddress fall back
    // to ifconfig.
    try (Stream<Path> files = Files.list(networkDevices)) {
      files.filter(path -> Files.isDirectory(path) && validNetwork(path.getFileName().toString()))
              .forEach(path -> addLinuxMacAddress(path, macList));
    } catch (IOException e) {
      log.error("Failed to read network devices in {} with error:{}", networkDevices, e.getMessage());
    }
    return macList;
  }

  private static void addLinuxMacAddress(Path path, List<String> macList) {
    try {
      // Reads the "address" file inside each interface directory; when that file cannot be read,
      // the error is logged and only that interface is skipped.
      String addr = new String(Files.readAllBytes(path.resolve("address")), StandardCharsets.UTF_8);
      addr = addr.trim();
      if (addr.isEmpty()) {
        return;
      }
      addr = macAddressCleaner.matcher(addr).replaceAll("").toUpperCase(Locale.getDefault());
      if (validMac(addr)) {
        if (!macList.contains(addr)) {
          macList.add(addr);
        }
      }
    } catch (IOException e) {
      log.error("Failed to read network device {} address:{}",
              CommonUtils.getFileName(path), e.getMessage());
    }

  }

  /**
   * List network devices connected to the system
   */
  private static List<String> getMacAddressWithJava() {
    List<String> macList = new ArrayList<>();
    try {
      Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
      NetworkInterface n;
      byte[] mac;
      while (en.hasMoreElements()) {
        n = en.nextElement();
        // getHardwareAddress returns null when an interface has no hardware address, and such
        // interfaces are skipped.
        mac = n.getHardwareAddress();
        if (validNetwork(n.getName()) && mac != null) {
          addMacAddressWithJava(mac, macList);
        }
      }
    } catch (Exception e) {
      log.error("Failed to read network address", e);
    }
    return macList;
  }

  private static void addMacAddressWithJava(byte[] mac, List<String> macList) {
    StringBuilder sb = new StringBuilder();
    for (byte b : mac) {
      // Each byte becomes two uppercase hex digits, so a 6-byte address gives twelve characters;
      // an address of any other length fails validMac and is dropped.
      sb.append(String.format("%02X%s", b, ""));
    }
    String macStr = sb.toString().toUpperCase(Locale.getDefault()).trim();
    if (validMac(macStr) && !macStr.isEmpty() && !macList.contains(macStr)) {
      macList.add(macStr);
    }
  }
}
