package melratec;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AnonymizerTest
{
    @TempDir
    Path dir;

    /** Explicit VR little endian element with a short length. */
    private static void element(ByteArrayOutputStream out, int group, int element, String vr, String value)
    {
        byte[] v = value.getBytes(StandardCharsets.US_ASCII);
        int len = v.length + (v.length % 2);
        out.write(group & 0xff); out.write(group >> 8);
        out.write(element & 0xff); out.write(element >> 8);
        out.writeBytes(vr.getBytes(StandardCharsets.US_ASCII));
        out.write(len & 0xff); out.write(len >> 8);
        out.writeBytes(v);
        if (len > v.length) out.write(vr.equals("UI") ? 0 : ' ');
    }

    static byte[] dicomFile()
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[128]);
        out.writeBytes("DICM".getBytes(StandardCharsets.US_ASCII));
        element(out, 0x0002, 0x0003, "UI", "1.2.3.4.5.100");
        element(out, 0x0002, 0x0010, "UI", "1.2.840.10008.1.2.1");
        element(out, 0x0008, 0x0018, "UI", "1.2.3.4.5.100");
        element(out, 0x0010, 0x0010, "PN", "Doe^John");
        element(out, 0x0010, 0x0030, "DA", "19700101");
        element(out, 0x0020, 0x000d, "UI", "1.2.3.4.5.1");
        element(out, 0x0020, 0x000e, "UI", "1.2.3.4.5.10");
        element(out, 0x0020, 0x0010, "SH", "STUDY7");
        return out.toByteArray();
    }

    private String run(String... args)
    {
        PrintStream old = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try
        {
            Anonymizer.main(args);
        }
        finally
        {
            System.setOut(old);
        }
        return printed.toString();
    }

    @Test
    void commandLineWritesNewUidsAndChangedPatientTags() throws Exception
    {
        Path in = Files.write(dir.resolve("in.dcm"), dicomFile());
        // an earlier, longer output is replaced, not overwritten in place
        Path out = Files.write(dir.resolve("out.dcm"), dicomFile());

        run("-in=" + in, "-out=\"" + out + "\"", "-stUID=1.9.1", "-ssUID=1.9.2", "-imUID=1.9.3");

        String written = new String(Files.readAllBytes(out), StandardCharsets.ISO_8859_1);
        assertTrue(written.startsWith(new String(new byte[128], StandardCharsets.ISO_8859_1) + "DICM"));
        assertTrue(written.contains("1.9.1") && written.contains("1.9.2") && written.contains("1.9.3"));
        assertFalse(written.contains("1.2.3.4.5"));
        assertTrue(written.contains("Anonymized^^"));
        assertFalse(written.contains("Doe^John"));
        assertFalse(written.contains("19700101"));
        assertFalse(written.contains("STUDY7"));
    }

    @Test
    void anEmptySequenceInAnItemKeepsTheNextItemInItsOwnSequence() throws Exception
    {
        // (0008,1115) SQ of two items: an empty (0008,1140) SQ, then a code
        ByteBuffer sq = ByteBuffer.allocate(52).order(ByteOrder.LITTLE_ENDIAN);
        sq.putShort((short) 0x0008).putShort((short) 0x1115).put("SQ".getBytes()).putShort((short) 0).putInt(40);
        sq.putShort((short) 0xfffe).putShort((short) 0xe000).putInt(12);
        sq.putShort((short) 0x0008).putShort((short) 0x1140).put("SQ".getBytes()).putShort((short) 0).putInt(0);
        sq.putShort((short) 0xfffe).putShort((short) 0xe000).putInt(12);
        sq.putShort((short) 0x0008).putShort((short) 0x0100).put("SH".getBytes()).putShort((short) 4).put("CODE".getBytes());
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        file.writeBytes(dicomFile());
        file.writeBytes(sq.array());
        Path in = Files.write(dir.resolve("in.dcm"), file.toByteArray());
        Path out = dir.resolve("out.dcm");

        run("-in=" + in, "-out=" + out, "-stUID=1.9.1", "-ssUID=1.9.2", "-imUID=1.9.3");

        String written = new String(Files.readAllBytes(out), StandardCharsets.ISO_8859_1);
        assertTrue(written.endsWith(new String(sq.array(), StandardCharsets.ISO_8859_1)));
    }

    @Test
    void missingUidOrPreambleWritesNothing() throws Exception
    {
        Path in = Files.write(dir.resolve("in.dcm"), dicomFile());
        Path out = dir.resolve("out.dcm");
        assertTrue(run("-in=" + in, "-out=" + out, "-stUID=1.9.1", "-ssUID=1.9.2").contains("Missing image UID"));
        assertFalse(Files.exists(out));

        byte[] noPreamble = dicomFile();
        noPreamble[128] = 'X';
        Files.write(in, noPreamble);
        AnonymizerConfig config = new AnonymizerConfig();
        config.setPath(in.toString());
        config.setSave(out.toString());
        AnonymizingException e = assertThrows(AnonymizingException.class, () -> new Anonymizer().anonymize(config));
        assertEquals("NOT DICOM file!", e.getMessage());
        assertFalse(Files.exists(out));
    }
}
