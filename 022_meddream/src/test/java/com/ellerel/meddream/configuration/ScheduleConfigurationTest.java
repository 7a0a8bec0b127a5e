package com.ellerel.meddream.configuration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.FileTime;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.util.FileSystemUtils;

/**
 * The scheduled statistics and temp cleaner jobs of the back end, each run by its scheduled method
 * as the scheduler runs it.
 */
@SpringBootTest(properties = {
        "com.ellerel.temp-cleaner.cleanRateMilliSec=3600000",
        "com.ellerel.temp-cleaner.tempItems[0].directory=run/tempclean",
        "com.ellerel.temp-cleaner.tempItems[0].pattern=*.tmp, part*",
        "com.ellerel.temp-cleaner.tempItems[0].olderThanSec=60"})
class ScheduleConfigurationTest {
    @Autowired
    ScheduleConfiguration schedule;
    @Autowired
    ScheduleConfiguration.TempCleanJob tempCleaner;

    @Test
    void eachStatisticsLineChainsTheHashOfTheLineBefore() throws Exception {
        Path file = Paths.get("run/statistics", LocalDate.now().format(DateTimeFormatter.ofPattern("yyyy-MM")) + ".stat");
        schedule.scheduleSystemStatisticsTask();
        schedule.scheduleSystemStatisticsTask();

        List<String> lines = Files.readAllLines(file);
        String[] before = lines.get(lines.size() - 2).split(";");
        String[] last = lines.get(lines.size() - 1).split(";");
        assertTrue(last[0].startsWith("{\"SystemInfo\":{"), last[0]);
        assertTrue(last[0].contains("\"storages\":[{"), last[0]);
        assertEquals(DigestUtils.sha256Hex(last[0] + before[1]), last[1]);
    }

    @Test
    void theTempCleanerRemovesOldMatchingFilesAtAnyDepth() throws Exception {
        Path dir = Paths.get("run/tempclean");
        FileSystemUtils.deleteRecursively(dir);
        Path old = touch(dir.resolve("sub/old.TMP"), 120);
        Path part = touch(dir.resolve("part1/any.dcm"), 0);
        Files.setLastModifiedTime(part.getParent(), FileTime.fromMillis(System.currentTimeMillis() - 120_000));
        Path fresh = touch(dir.resolve("fresh.tmp"), 0);
        Path other = touch(dir.resolve("old.dcm"), 120);

        tempCleaner.cleanTemp();

        assertFalse(Files.exists(old));
        assertFalse(Files.exists(part.getParent()));
        assertTrue(Files.exists(fresh));
        assertTrue(Files.exists(other));
    }

    private static Path touch(Path file, int ageSeconds) throws Exception {
        Files.createDirectories(file.getParent());
        Files.write(file, new byte[1]);
        Files.setLastModifiedTime(file, FileTime.fromMillis(System.currentTimeMillis() - ageSeconds * 1000L));
        return file;
    }
}
