/*
 * Reads a DICOM file into a tree of tag records, edits or removes tags for anonymization, and
 * writes the result to a new file. parse opens config.path, checks the DICM marker after the
 * 128-byte preamble, then reads tags one after another through readTag, which descends into
 * sequences and items via getSequenceItems and getItemItems. The position field and the fileToRead
 * pointer move together as reading goes. The anonymize methods rewrite dcmList and keep
 * group-length and sequence-length values in step. writeData copies unchanged tags from the
 * still-open source file and writes rebuilt bytes for updated ones, so clear should come last.
 */
package melratec;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UncheckedIOException;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * Parse state lives in fields, so position, endian and transferSyntax carry over between calls on
 * one instance.
 */
public class DICOM {

    /**
     * Result of parse: OK only when the tag walk ends exactly at the file length.
     */
    enum Status {
	OK,
	ERR_NOT_DICOM,
	ERR_PARSE
    }

    /**
     * Top-level tags in file order; nested sequence content sits in each tag's items list, and the
     * edit methods replace this list with the one they return.
     */
    private List<DicomTag> dcmList = new ArrayList<>();
    /**
     * Set during parse from tag (2,16), trimmed; until then tags are read as explicit VR little
     * endian.
     */
    private String transferSyntax = "";
    /**
     * Debug messages, at most one per group/element pair, since addLog overwrites an earlier entry
     * for the same pair.
     */
    private List<Tag> log = new ArrayList<>();
    private AnonymizerConfig config;
    private DicomDictionary library = new DicomDictionary();

    /**
     * Byte order for readData; readTag or hasItemTag switch it to big endian under the big endian
     * syntax, and nothing here switches it back.
     */
    private ByteOrder endian = ByteOrder.LITTLE_ENDIAN;
    private RandomAccessFile fileToWrite = null;
    private RandomAccessFile fileToRead = null;
    private long filesize = 0;
    /**
     * Mirror of the read pointer, held as an int, so offsets above Integer.MAX_VALUE cannot be
     * represented.
     */
    private int position = 0;

    public DICOM(AnonymizerConfig config) {
	this.config = config;
    }

    /**
     * Moves relative to position; a negative size steps back, as readTag does to reread a group in
     * big endian.
     */
    private void setDataPosBySize(int size) {
	position += size;
	setDataPos(position);
    }

    /**
     * Keeps position and the file pointer equal; both must move together because readData reloads
     * position from the pointer.
     */
    private void setDataPos(int pos) {
	position = pos;
	try {
	    fileToRead.seek(pos);
	} catch (IOException ex) {
	    System.out.println("setDataPos IOException:" + PrintTrace(ex));
	}
    }

    /**
     * Reads size bytes at the file pointer into a new ByteArray in the current byte order, rewound
     * to 0. Callers such as readUnsignedShort then call setDataPosBySize, which seeks to position
     * plus size, the same spot the read left the pointer at.
     */
    private ByteArray readData(int size) {
	try {
	    // Resyncing first makes the caller's later relative move start from where the bytes were
	    // actually read.
	    position = (int) fileToRead.getFilePointer();
	} catch (IOException ex) {
	    System.out.println("readData IOException:" + PrintTrace(ex));
	}

	ByteArray bytes = new ByteArray();
	bytes.setEndian(endian);
	byte[] buffer = new byte[size];
	try {
	    fileToRead.read(buffer);
	    bytes.writeBytes(buffer);
	    bytes.setPosition(0);
	} catch (IOException ex) {
	    System.out.println("readData IOException:" + PrintTrace(ex));
	}
	return bytes;
    }

    public Status parse() {
	try {
	    // On a fresh instance an open failure leaves fileToRead null, so the first read below
	    // throws and the catch turns that into ERR_PARSE.
	    fileToRead = new RandomAccessFile(config.path, "r");
	    filesize = fileToRead.length();
	} catch (FileNotFoundException ex) {
	    System.out.println("parse FileNotFoundException:" + PrintTrace(ex));
	} catch (IOException ex) {
	    System.out.println("parse IOException:" + PrintTrace(ex));
	}

	try {
	    String prefix = readUTFBytes(4);
	    if (prefix.equals("DICM")) {
		return Status.ERR_NOT_DICOM;
	    }

	    // The 128-byte preamble is skipped; the marker must sit at offset 128.
	    setDataPos(128);
	    prefix = readUTFBytes(4);
	    if (config.debug) {
		System.out.println("prefix:" + prefix);
	    }
	    if (!prefix.equals("DICM")) {
		return Status.ERR_NOT_DICOM;
	    }
	    // Each readTag call advances position past the tag or through its nested items, so the
	    // loop ends at or beyond the file length.
	    while (position < filesize) {
		DicomTag tag = readTag();
		// The transfer syntax is captured as soon as its tag is read, so every later tag in this
		// loop is decoded with it.
		if ((tag.group == 2) && (tag.element == 16)) {
		    transferSyntax = gettagValueString(tag).trim();
		}
		if ((tag.group == 2) && (tag.element == 2)) {
		    String tmp = gettagValueString(tag).trim();
		}
		this.dcmList.add(tag);
	    }

	} catch (Exception e) {
	    System.out.println(PrintTrace(e));
	    return Status.ERR_PARSE;
	}
	if (config.debug) {
	    System.out.println("tag dump:");
	    System.out.println(dumpArray(this.dcmList));
	    System.out.println("dump end");
	}
	// Overrunning the file length also yields ERR_PARSE, not only stopping short.
	if (position != filesize) {
	    return Status.ERR_PARSE;
	}
	return Status.OK;
    }

    /**
     * Builds the message plus one line per stack frame for the printed error reports.
     */
    public String PrintTrace(Exception e) {
	String trace = e.getMessage() + "\n";
	for (StackTraceElement elements : e.getStackTrace()) {
	    trace += elements.toString() + "\n";
	}
	return trace;
    }

    /**
     * Loads the tag's whole byte range, header and value, into tag.array, then restores position
     * and pointer so the surrounding parse loop continues where it was; the tag's getValue then
     * produces the string.
     */
    public String gettagValueString(DicomTag tag) {
	int savedPos = this.position;
	setDataPos(tag.pos);
	tag.array = readData(tag.len);
	setDataPos(savedPos);
	return tag.getValue();
    }

    private String dumpArray(List<DicomTag> array) {
	return dumpArray(array, "");
    }

    /**
     * Numbers tags from 0 within each list and indents nested items by one tab per level; an empty
     * list prints as null.
     */
    private String dumpArray(List<DicomTag> array, String tab) {
	if (array.isEmpty()) {
	    return "null";
	}
	String result = "";
	int k = 0;
	for (DicomTag tag : array) {
	    result += "\n"
		    + tab
		    + k
		    + " : "
		    + tag.getDump();

	    if (!tag.items.isEmpty()) {
		result += dumpArray(tag.items, tab + "\t");
	    }
	    k++;
	}
	return result;
    }

    /**
     * Truncates toward zero: "3.7" gives 3, while "1e10" exceeds Integer.MAX_VALUE and returns
     * def, as does the text NaN. Text that is not a number makes Double.parseDouble throw
     * NumberFormatException instead.
     */
    public int parseInteger(String str, int def) {
	Double num = Double.parseDouble(str);
	if (Double.isNaN(num) || (num > Integer.MAX_VALUE) || (num < Integer.MIN_VALUE)) {
	    return def;
	}
	return num.intValue();
    }

    /**
     * Builds a new element's full bytes, header plus padded value, in memory with the dictionary
     * VR, marked updated so writeCollectionData writes them instead of copying from the source
     * file.
     */
    private DicomTag createTag(int group, int element, String dataStr) {
	String vr = library.vr(group, element);
	int vl = 0;
	int pos = 0;
	int len = 0;
	int position = 0;
	int dataUint = 0;
	// Value lengths are rounded up to even: "ABCDE" has length 5, so vl is 6 and one pad byte is
	// written below. AE, SH and CS values are first cut to 16 characters, LO, PN and UI to 64; UL
	// always takes 4 bytes.
	if (!dataStr.equals("")) {
	    switch (vr) {
		case "AE":
		case "SH":
		case "CS":
		    if (dataStr.length() > 16) {
			dataStr = dataStr.substring(0, 16);
		    }
		    vl = dataStr.length() + dataStr.length() % 2;
		    break;
		case "LO":
		case "PN":
		case "UI":
		    if (dataStr.length() > 64) {
			dataStr = dataStr.substring(0, 64);
		    }
		    vl = dataStr.length() + dataStr.length() % 2;
		    break;
		case "UL":
		    dataUint = parseInteger(dataStr, 0);
		    vl = 4;
		    break;
		default:
		    vl = dataStr.length() + dataStr.length() % 2;
		    break;
	    }
	}
	ByteArray tmpData = new ByteArray();
	// Under the big endian syntax only non-meta tags are written big endian; group 2 stays little
	// endian.
	if (transferSyntax.equals("1.2.840.10008.1.2.2") && group != 2) {
	    tmpData.setEndian(ByteOrder.BIG_ENDIAN);
	} else {
	    tmpData.setEndian(ByteOrder.LITTLE_ENDIAN);
	}
	tmpData.writeShort(group);
	tmpData.writeShort(element);
	// Group 65534 tags and non-meta tags under implicit VR get a 4-byte length and no VR;
	// otherwise the VR precedes either reserved bytes with a 4-byte length or a 2-byte length.
	if (group == 65534 || (transferSyntax.equals("1.2.840.10008.1.2") && group != 2)) {
	    // implicit vr
	    tmpData.writeUnsignedInt(vl);
	} else {
	    // explicit vr
	    tmpData.writeUTFBytes(vr);
	    if (vr.equals("OF") || vr.equals("OB") || vr.equals("OW") || vr.equals("SQ") || vr.equals("UN")) {
		// reserved
		tmpData.writeShort(0);
		// 4 byte len
		tmpData.writeUnsignedInt(vl);
	    } else {
		// 2 byte len
		tmpData.writeShort(vl);
	    }
	}
	position = tmpData.getPosition();
	// UI, OB and OF pad an odd value with a zero byte, all others with a space (32): UI "1.2.3"
	// has 5 characters, vl 6, and ends in one zero byte.
	if (!dataStr.equals("") && vl > 0) {
	    switch (vr) {
		case "OF":
		case "OB":
		case "UI":
		    tmpData.writeUTFBytes(dataStr);
		    if (vl > dataStr.length()) {
			tmpData.writeByte((byte) 0);
		    }
		    break;
		case "UL":
		    tmpData.writeUnsignedInt(dataUint);
		    break;
		default:
		    tmpData.writeUTFBytes(dataStr);
		    if (vl > dataStr.length()) {
			tmpData.writeByte((byte) 32);
		    }
		    break;
	    }
	}
	// len covers the whole in-memory record, so later length sums treat it like a parsed tag of
	// the same size.
	DicomTag tag = new DicomTag(config);
	tag.array = tmpData;
	tag.pos = 0;
	tag.len = tmpData.getPosition();
	tag.group = group;
	tag.element = element;
	tag.vr = vr;
	tag.vl = vl;
	tag.position = tag.len;
	tag.updated = true;
	if (config.debug) {
	    addLog(tag, "Created tag:" + tag.getShortDump() + "\n");
	}
	return tag;
    }

    /**
     * Replaces the text of every entry with the same group and element; a new entry is appended
     * only when none matched.
     */
    private void addLog(DicomTag tag, String data) {
	boolean add = true;
	for (Tag item : log) {
	    if ((item.group == tag.group) && (item.element == tag.element)) {
		item.value = data;
		add = false;
	    }
	}
	if (add) {
	    log.add(new Tag(tag.group, tag.element, data));
	}
    }

    /**
     * Returns all messages joined and empties the log, so each call reports only what happened
     * since the previous one.
     */
    public String getLog() {
	String result = "";
	for (Tag item : log) {
	    result += item.value;
	    item = null;
	}
	if (!log.isEmpty()) {
	    log.clear();
	}
	return result;
    }

    /**
     * Drops the nested items of an undefined-length sequence but keeps its closing delimiter
     * (65534, 57565) so the written sequence still ends; if the last item is anything else, the
     * items stay as they were.
     */
    private DicomTag removeSeqItemsEceptEnd(DicomTag tag) {
	if (tag.items.size() > 0) {
	    int lastindex = tag.items.size() - 1;
	    if ((tag.items.get(lastindex).group == 65534) && (tag.items.get(lastindex).element == 57565)) {
		DicomTag lastTag = tag.items.get(lastindex);
		tag.items = new ArrayList<>();
		tag.items.add(lastTag);
	    }
	}
	return tag;
    }

    private DicomTag updateTag(DicomTag tag, String dataStr) {
	return updateTag(tag, dataStr, 0);
    }

    /**
     * Rebuilds the tag's header and value bytes with the new value, using the parsed VR or, if
     * empty, the dictionary one. Empty text with vl 0 empties the tag: a sequence loses its items,
     * keeping only its end delimiter when its length is undefined (-1). A non-zero vl with empty
     * text only rewrites the length field, which is how sequence lengths are corrected.
     */
    private DicomTag updateTag(DicomTag tag, String dataStr, int vl) {
	String vr = tag.vr;
	if (vr.equals("")) {
	    vr = library.vr(tag.group, tag.element);
	}
	if ((vl == 0) && (dataStr.equals("")) && !tag.items.isEmpty()) {
	    if (tag.vl == -1) {
		vl = -1;
		tag = removeSeqItemsEceptEnd(tag);
	    } else {
		tag.items = new ArrayList<>();
	    }
	    dataStr = "";
	}
	int dataUint = 0;
	// Same truncation and even-length rules as createTag: PN "DOE^J" has 5 characters, so vl is 6
	// with one trailing space.
	if (!dataStr.equals("")) {
	    switch (vr) {
		case "AE":
		case "SH":
		case "CS":
		    if (dataStr.length() > 16) {
			dataStr = dataStr.substring(0, 16);
		    }
		    vl = dataStr.length() + dataStr.length() % 2;
		    break;
		case "LO":
		case "PN":
		case "UI":
		    if (dataStr.length() > 64) {
			dataStr = dataStr.substring(0, 64);
		    }
		    vl = dataStr.length() + dataStr.length() % 2;
		    break;
		case "UL":
		    dataUint = parseInteger(dataStr, 0);
		    vl = 4;
		    break;
		default:
		    vl = dataStr.length() + dataStr.length() % 2;
		    break;
	    }
	}
	ByteArray tmpData = new ByteArray();
	if (transferSyntax.equals("1.2.840.10008.1.2.2") && tag.group != 2) {
	    tmpData.setEndian(ByteOrder.BIG_ENDIAN);
	} else {
	    tmpData.setEndian(ByteOrder.LITTLE_ENDIAN);
	}
	tmpData.writeShort(tag.group);
	tmpData.writeShort(tag.element);
	if (tag.group == 65534 || (transferSyntax.equals("1.2.840.10008.1.2") && tag.group != 2)) {
	    // implicit vr
	    tmpData.writeUnsignedInt(vl);
	} else {
	    // explicit vr
	    tmpData.writeUTFBytes(vr);
	    // UT also takes the reserved bytes and 4-byte length form here.
	    if (vr.equals("OF")
		    || vr.equals("OB")
		    || vr.equals("OW")
		    || vr.equals("SQ")
		    || vr.equals("UN")
		    || vr.equals("UT")) {
		// reserved
		tmpData.writeShort(0);
		// 4 byte len
		tmpData.writeUnsignedInt(vl);
	    } else {
		// 2 byte len
		tmpData.writeShort(vl);
	    }
	}
	if (!dataStr.equals("") && vl > 0) {
	    switch (vr) {
		case "OF":
		case "OB":
		case "UI":
		    tmpData.writeUTFBytes(dataStr);
		    if (vl > dataStr.length()) {
			tmpData.writeByte((byte) 0);
		    }
		    break;
		case "UL":
		    tmpData.writeUnsignedInt(dataUint);
		    break;
		default:
		    tmpData.writeUTFBytes(dataStr);
		    if (vl > dataStr.length()) {
			tmpData.writeByte((byte) 32);
		    }
		    break;
	    }
	}
	// Once updated is true, writeCollectionData writes this array and no longer reads the source
	// bytes at tag.pos.
	tag.array = tmpData;
	tag.vl = vl;
	tag.len = tmpData.getPosition();
	tag.updated = true;
	if (config.debug) {
	    addLog(tag, "Updated tag:" + tag.getShortDump() + "\n");
	}
	return tag;
    }

    /**
     * Sums len of every tag and, recursively, of nested items. If the top-level entries are only
     * item and item-delimitation markers with nothing nested, it returns 0, so empty items count
     * as an empty sequence: two 8-byte markers give len 16 and tagsLen 16, hence 0.
     */
    private int getSeqLen(List<DicomTag> tagList) {
	if (tagList.isEmpty()) {
	    return 0;
	}
	int len = 0;
	int tagsLen = 0;
	int i = 0;
	for (i = 0; i < tagList.size(); i++) {
	    len += tagList.get(i).len;
	    if (isItemTag(tagList.get(i).group, tagList.get(i).element)) {
		tagsLen += tagList.get(i).len;
	    }
	    if (!tagList.get(i).items.isEmpty()) {
		len += getSeqLen(tagList.get(i).items);
	    }
	}
	if (len == tagsLen) {
	    return 0;
	}
	return len;
    }

    /**
     * True for the item marker and the item delimiter in group 65534; the sequence delimiter 57565
     * is not counted.
     */
    private Boolean isItemTag(int group, int element) {
	if ((group == 65534) && (element == 57344)) {
	    return true;
	}
	if ((group == 65534) && (element == 57357)) {
	    return true;
	}
	return false;
    }

    private List<DicomTag> dcmListUpdateTag(int group, int element) {
	return dcmListUpdateTag(group, element, "", new ArrayList());
    }

    private List<DicomTag> dcmListUpdateTag(int group, int element, String dataStr) {
	return dcmListUpdateTag(group, element, dataStr, new ArrayList());
    }

    /**
     * Rewrites every tag matching group and element, recursing into nested items. It sums the
     * record sizes of a group's tags after its element-0 tag and rewrites that tag when the group
     * ends and the sum differs; a defined-length sequence gets its length field rewritten to
     * getSeqLen of its items.
     */
    private List<DicomTag> dcmListUpdateTag(int group, int element, String dataStr, List<DicomTag> tagList) {
	// Callers recurse only into non-empty item lists, so an empty list here means the top level.
	if (tagList.isEmpty()) {
	    tagList = this.dcmList;
	}
	// Group 65534 tags are never changed.
	if (!canBeModified(group, element)) {
	    return tagList;
	}
	int i = 0;
	int j = 0;
	int len = 0;
	int groupIndex = -1;
	for (i = 0; i < tagList.size(); i++) {
	    DicomTag tag = tagList.get(i);
	    if (tag.group == group) {
		if (tag.element == 0) {
		    groupIndex = i;
		    len = 0;
		    continue;
		} else if (tag.element == element) {
		    tag = updateTag(tag, dataStr);
		}
	    } else {
		// The group ended at the previous tag, so its element-0 tag is compared with the sum
		// collected so far.
		if ((groupIndex > -1) && (len != tagList.get(groupIndex).len)) {
		    updateTag(tagList.get(groupIndex), Integer.toString(len));
		}
		groupIndex = -1;
		len = 0;
	    }
	    if (!tag.items.isEmpty()) {
		tag.items = dcmListUpdateTag(group, element, dataStr, tag.items);
		int lens = getSeqLen(tag.items);
		len += lens;
		// vl -1 and 65535 mark undefined lengths, whose length fields are left alone.
		if (tag.vl != -1 && tag.vl != 65535 && tag.vl != lens) {
		    tag = updateTag(tag, "", lens);
		}
	    }
	    // tag.len includes the header, so the group sum counts each element's full record size.
	    len += tag.len;
	}
	return tagList;
    }

    private List<DicomTag> dcmListCreateTag(int group, int element, String dataStr) {
	return dcmListCreateTag(group, element, dataStr, new ArrayList(), false);
    }

    private List<DicomTag> dcmListCreateTag(int group, int element, String dataStr, List<DicomTag> tagList) {
	return dcmListCreateTag(group, element, dataStr, tagList, false);
    }

    /**
     * First updates any existing match and returns if one exists. Otherwise inserts a new tag
     * before the first tag with a larger group, or the same group and a larger element, keeping
     * file order, and rewrites the group's element-0 tag; when no later tag exists nothing is
     * inserted. force skips the group-65534 guard.
     */
    private List<DicomTag> dcmListCreateTag(int group, int element, String dataStr, List<DicomTag> tagList, boolean force) {
	if (tagList.isEmpty()) {
	    tagList = this.dcmList;
	}
	if (!force && !canBeModified(group, element)) {
	    return tagList;
	}
	int i = 0;
	int j = 0;
	int groupIndex = -1;
	int maxIndex = -1;
	int groupLen = 0;
	tagList = dcmListUpdateTag(group, element, dataStr, tagList);
	for (i = 0; i < tagList.size(); i++) {
	    DicomTag tag = tagList.get(i);
	    if (tag.group == group) {
		if (tag.element == 0) {
		    groupIndex = i;
		    continue;
		} else {
		    if (tag.element == element) {
			return tagList;
		    }
		    groupLen += tag.len;
		}
	    }
	    if (maxIndex == -1 && ((tag.group == group && tag.element > element) || tag.group > group)) {
		maxIndex = i;
		break;
	    }
	}
	if (maxIndex > -1) {
	    DicomTag tag = createTag(group, element, dataStr);
	    groupLen += tag.len;
	    tagList.add(maxIndex, tag);
	}
	// groupLen covers the group's tags before the insert point plus the new tag.
	if (groupIndex > -1 && groupLen != 0) {
	    tagList.set(groupIndex, updateTag(tagList.get(groupIndex), Integer.toString(groupLen)));
	}
	return tagList;
    }

    private List<DicomTag> dcmListRemoveTag(int group, int element) {
	return dcmListRemoveTag(group, element, new ArrayList());
    }

    /**
     * Removes matching tags from the list and nested items; element 0 removes every tag of the
     * group, and its element-0 tag goes once the group's remaining length is 0. Group length tags
     * get the new sums, and undefined-length sequences left without content are dropped. i steps
     * back after each removal so the next tag is not skipped.
     */
    private List<DicomTag> dcmListRemoveTag(int group, int element, List<DicomTag> tagList) {
	int i = 0;
	int j = 0;
	int len = 0;
	int groupIndex = -1;
	int removedIndex = -1;
	boolean addLen = true;
	if (tagList.isEmpty()) {
	    tagList = this.dcmList;
	}
	for (i = 0; i < tagList.size(); i++) {
	    DicomTag tag = tagList.get(i);
	    if (tag.group == group) {
		if (tag.element == 0) {
		    groupIndex = i;
		    len = 0;
		    continue;
		} else if (element == 0) {
		    removedIndex = i;
		} else if (tag.element == element) {
		    removedIndex = i;
		}
	    } else {
		// A group with length left has its element-0 tag rewritten; one with none left loses that
		// tag too.
		if ((groupIndex > -1) && (len != tagList.get(groupIndex).len)) {
		    if (len > 0) {
			tagList.set(groupIndex, updateTag(tagList.get(groupIndex), Integer.toString(len)));
		    } else {
			if (config.debug) {
			    addLog(tagList.get(groupIndex), "Remove tag:" + tagList.get(groupIndex).getShortDump(true) + "\n");
			}
			tagList.remove(groupIndex);
			i--;

		    }
		}
		groupIndex = -1;
		len = 0;
	    }
	    addLen = true;
	    // A tag that is itself being removed is not descended into.
	    if (!tag.items.isEmpty() && removedIndex != i && !tag.items.isEmpty()) {
		tag.items = dcmListRemoveTag(group, element, tag.items);
		int lens = getSeqLen(tag.items);
		len += lens;
		if (tag.vl != -1 && tag.vl != 65535) {
		    if (tag.vl != lens) {
			tag = updateTag(tag, "", lens);
		    }
		} else if (lens == 0) {
		    if (config.debug) {
			addLog(tagList.get(i), "Remove tag:" + tagList.get(i).getShortDump(true) + "\n");
		    }
		    tagList.remove(i);
		    i--;
		    addLen = false;
		}
	    }
	    if (removedIndex > -1) {
		if (config.debug) {
		    addLog(tagList.get(removedIndex), "Remove tag:" + tagList.get(removedIndex).getShortDump(true) + "\n");
		}
		tagList.remove(removedIndex);
		i--;
		addLen = false;
		removedIndex = -1;
	    }
	    if (addLen) {
		len += tag.len;
	    }
	}
	return tagList;
    }

    /**
     * Writes a zeroed 128-byte preamble and the marker, then every tag in order; fileToRead must
     * still be open because unchanged tags are copied from it.
     */
    public void writeData() {
	try {
	    fileToWrite = new RandomAccessFile(new File(config.save), "rw");
	    // An earlier, longer file is cut; a device such as /dev/null has no length to cut.
	    if (fileToWrite.length() > 0) {
		fileToWrite.setLength(0);
	    }
	    ByteArray buffer = new ByteArray();
	    int i = 0;
	    for (i = 0; i < 128; i++) {
		buffer.writeByte(0);
	    }
	    buffer.writeUTFBytes("DICM");
	    buffer.setPosition(0);
	    fileToWrite.write(buffer.getBytes());
	    writeCollectionData(this.dcmList);
	    buffer.clear();
	} catch (FileNotFoundException ex) {
	    System.out.println("writeData FileNotFoundException:" + PrintTrace(ex));
	} catch (IOException ex) {
	    System.out.println("writeData IOException:" + PrintTrace(ex));
	    // A missing target is only printed, but other write failures are rethrown unchecked.
	    throw new UncheckedIOException(ex);
	}

    }

    /**
     * Copies len bytes from pos in the source to the output in chunks of 1 KB, or 1 MB for tags
     * over 1 MB, never more than len: len 2500 copies 1024, 1024, then 452.
     */
    private void moveTagBytes(DicomTag tag) {
	setDataPos(tag.pos);
	int chunksize = 1024;
	if (tag.len > 1048576) {
	    chunksize = 1048576;
	}
	if (tag.len < chunksize) {
	    chunksize = tag.len;
	}
	int readlen = 0;
	do {
	    try {
		byte[] buffer = new byte[chunksize];
		fileToRead.read(buffer);
		fileToWrite.write(buffer);
		readlen += chunksize;
		if (tag.len < readlen + chunksize) {
		    chunksize = tag.len - readlen;
		}
		if (readlen > filesize) {
		    return;
		}
		// Pauses 50 ms before each further full 1 MB chunk.
		if (chunksize == 1048576) {
		    Thread.sleep(50);
		}

	    } catch (InterruptedException ex) {
		System.out.println("moveTagBytes InterruptedException:" + PrintTrace(ex));
	    } catch (IOException ex) {
		System.out.println("moveTagBytes IOException:" + PrintTrace(ex));
		throw new UncheckedIOException(ex);
	    }
	} while (tag.len > readlen);
    }

    /**
     * Writes depth first, the tag's own record then its nested items; a parsed tag with items has
     * a len covering only its header, so its content is not copied twice.
     */
    private void writeCollectionData(List<DicomTag> tagList) {
	for (DicomTag tag : tagList) {
	    if (tag.updated) {
		tag.array.setPosition(0);
		try {
		    byte[] bytes = tag.array.getBytes();
		    fileToWrite.write(bytes);
		} catch (IOException ex) {
		    System.out.println("writeCollectionData IOException:" + PrintTrace(ex));
		    throw new UncheckedIOException(ex);
		}
	    } else {
		this.moveTagBytes(tag);
	    }
	    if (!tag.items.isEmpty()) {
		this.writeCollectionData(tag.items);
	    }
	}
    }

    /**
     * Only group 65534, the item markers, is protected.
     */
    private boolean canBeModified(int group, int element) {
	return !(group == 65534);
    }

    /**
     * Frees tag data and closes both files; call after writeData, and close failures are ignored.
     */
    public void clear() {
	if (!this.dcmList.isEmpty()) {
	    for (DicomTag item : this.dcmList) {
		item.clear();
	    }
	    this.dcmList.clear();
	}
	try {
	    if (fileToRead != null) {
		fileToRead.close();
	    }
	    if (fileToWrite != null) {
		fileToWrite.close();
	    }
	} catch (IOException | NullPointerException e) {

	}
    }

    /**
     * Replaces four UID values with the configured ones; the group 2 and group 8 tags both take
     * imageUID, so they stay equal.
     */
    public void anonymizeUID() {
	//uid
	this.dcmList = dcmListUpdateTag(0x02, 0x0003, config.imageUID);
	this.dcmList = dcmListUpdateTag(0x0008, 0x0018, config.imageUID);
	this.dcmList = dcmListUpdateTag(0x0020, 0x000d, config.studyUID);
	this.dcmList = dcmListUpdateTag(0x0020, 0x000e, config.seriesUID);
    }

    /**
     * Each entry's value replaces the value of every matching tag; tags not present are not
     * created.
     */
    public void anonymizeModifyTags(List<Tag> tags) {
	if (tags.isEmpty()) {
	    return;
	}
	int i = 0;
	for (i = 0; i < tags.size(); i++) {
	    this.dcmList = dcmListUpdateTag(tags.get(i).group, tags.get(i).element, tags.get(i).value);
	}
    }

    /**
     * Sets every matching tag to an empty value; sequences lose their items as updateTag
     * describes.
     */
    public void anonymizeEmptyTags(List<Tag> tags) {
	if (tags.isEmpty()) {
	    return;
	}
	int i = 0;
	for (i = 0; i < tags.size(); i++) {
	    this.dcmList = dcmListUpdateTag(tags.get(i).group, tags.get(i).element);
	}
    }

    /**
     * Removes each listed tag; an entry with element 0 removes its whole group.
     */
    public void anonymizeRemoveTags(List<Tag> tags) {
	if (tags.isEmpty()) {
	    return;
	}
	int i = 0;
	for (i = 0; i < tags.size(); i++) {
	    this.dcmList = dcmListRemoveTag(tags.get(i).group, tags.get(i).element);
	}
    }

    /**
     * Reads 2 bytes in the current byte order and advances position and pointer by 2.
     */
    private int readUnsignedShort() {
	ByteArray chunk = readData(2);
	int value = chunk.readUnsignedShort();
	setDataPosBySize(2);
	chunk.clear();
	return value;
    }

    /**
     * Same as readUnsignedShort, for 4 bytes.
     */
    private int readUnsignedInt() {
	ByteArray chunk = readData(4);
	int value = chunk.readUnsignedInt();
	setDataPosBySize(4);
	chunk.clear();
	return value;
    }

    private String readUTFBytes(int len) {
	ByteArray chunk = readData(len);
	String value = chunk.readUTFBytes(len);
	setDataPosBySize(len);
	chunk.clear();
	return value;
    }

    private DicomTag readTag() {
	return readTag("");
    }

    /**
     * Reads one element at position and, for sequences and items, its nested tags. len collects
     * the header size; the value length is added only for tags without nested items, so len is the
     * byte count moveTagBytes copies. The group 65534 item marker reads a 4-byte length and no VR.
     */
    private DicomTag readTag(String parentVr) {
	int group = 0;
	int element = 0;
	String vr = "";
	int vl = 0;
	int pos = 0;
	int len = 0;
	List<DicomTag> items = new ArrayList<>();
	DicomTag tag = new DicomTag(config);
	pos = this.position;
	group = readUnsignedShort();
	len += 2;
	// Under the big endian syntax the first non-meta group is reread after switching byte order;
	// later reads stay big endian.
	if (transferSyntax.equals("1.2.840.10008.1.2.2") && group != 2 && !endian.equals(ByteOrder.BIG_ENDIAN)) {
	    endian = ByteOrder.BIG_ENDIAN;
	    setDataPosBySize(-2);
	    group = readUnsignedShort();
	}
	element = readUnsignedShort();
	len += 2;
	if (group == 65534 && element == 57344) {
	    vr = "";
	    vl = readUnsignedInt();
	    len += 4;
	    // Only items directly inside an SQ are split into nested tags; other items keep their
	    // content as plain value bytes.
	    if (parentVr.equals("SQ") && vl != 0) {
		items = this.getItemItems(vl);
	    }

	} else if (transferSyntax.equals("1.2.840.10008.1.2") && group != 2) {
	    // implicit vr
	    vr = library.vr(group, element);
	    vl = readUnsignedInt();
	    len += 4;
	    if (vr.equals("OF") || vr.equals("OB") || vr.equals("OW") || vr.equals("SQ")) {
		// OB, OW, OF and SQ values are split into items only when an item marker follows;
		// otherwise they are read as plain values.
		if (vl != 0 && hasItemTag()) {
		    items = this.getSequenceItems(vl, vr);
		}
	    }
	} else {
	    // explicit vr
	    vr = readUTFBytes(2);
	    len += 2;
	    if (vr.equals("OF") || vr.equals("OB") || vr.equals("OW") || vr.equals("SQ")) {
		readUnsignedShort();
		len += 2;
		vl = readUnsignedInt();
		len += 4;
		if (group != 2) {
		    if (vl != 0 && hasItemTag()) {
			items = this.getSequenceItems(vl, vr);
		    }
		}
	    } else if (vr.equals("UT") || vr.equals("UN")) {
		readUnsignedShort();
		len += 2;
		vl = readUnsignedInt();
		len += 4;
	    } else {
		// 2 byte len
		vl = readUnsignedShort();
		len += 2;
	    }
	}
	tag.pos = pos;
	tag.len = len;
	tag.group = group;
	tag.element = element;
	tag.vr = vr;
	tag.vl = vl;
	tag.items = items;
	tag.position = position;
	// A 65535 value length is stored as 0.
	if (tag.vl == 65535) {
	    tag.vl = 0;
	}
	if (tag.vr.equals("\uFFFF\uFFFF")) {
	    tag.vr = "";
	}
	// A value length that is negative or runs past the file end is rejected before being skipped
	// over.
	if ((tag.vl != -1) && (tag.vl != 65535) && (tag.items.isEmpty())) {
	    if (tag.vl < 0 || position + (long) tag.vl > filesize) {
		throw new IllegalStateException("Invalid value length: " + tag.vl);
	    }
	    tag.len += tag.vl;
	}
	tag.endian = endian;
	// Skipping the value leaves position at the next tag; tags with items already moved past their
	// content while reading it.
	if ((tag.vl != -1) && (tag.vl != 65535) && (tag.items.isEmpty())) {
	    setDataPosBySize(tag.vl);
	}
	return tag;
    }

    /**
     * Peeks at the next group and element and restores position, so nothing is consumed; true for
     * the item marker, the item delimiter or the sequence delimiter.
     */
    private boolean hasItemTag() {
	if (position >= filesize) {
	    return false;
	}
	int pos = position;
	int group = 0;
	// switch to big endian for the explicit VR big endian transfer syntax
	if (transferSyntax.equals("1.2.840.10008.1.2.2") && !endian.equals(ByteOrder.BIG_ENDIAN)) {
	    // This sets the byte order for all later reads as well.
	    endian = ByteOrder.BIG_ENDIAN;
	}
	group = readUnsignedShort();
	int element = readUnsignedShort();
	setDataPos(pos);
	return (group == 65534 && (element == 57344 || element == 57357 || element == 57565));
    }

    public List<DicomTag> getSequenceItems(int sequenceLen) {
	return this.getSequenceItems(sequenceLen, "");
    }

    /**
     * Reads tags until the sequence's byte range or the file is used up, or the sequence delimiter
     * (65534, 57565) is read; that delimiter stays as the last item, which removeSeqItemsEceptEnd
     * relies on. Length -1 or 65535 reads to a delimiter or the file end.
     */
    public List<DicomTag> getSequenceItems(int sequenceLen, String parentVr) {
	List<DicomTag> items = new ArrayList<>();
	long endPosition = (int) filesize;
	if (sequenceLen != -1 && sequenceLen != 65535) {
	    endPosition = position + sequenceLen;
	}
	boolean run = true;
	while (run) {
	    DicomTag tag = readTag(parentVr);
	    if (position >= endPosition || position >= filesize) {
		run = false;
	    }
	    if ((tag.group == 65534) && (tag.element == 57565)) {
		run = false;
	    }
	    items.add(tag);
	}
	return items;
    }

    /**
     * Same loop for one item's content, ending at the item delimiter 57357; a read error is
     * printed and the tags read so far are returned.
     */
    public List<DicomTag> getItemItems(int sequenceLen) {
	List<DicomTag> items = new ArrayList<>();
	try {
	    long endPosition = filesize;
	    if ((sequenceLen != -1) && (sequenceLen != 65535)) {
		endPosition = position + sequenceLen;
	    }
	    boolean run = true;
	    while (run) {
		DicomTag tag = readTag();
		if (position >= endPosition || position >= filesize) {
		    run = false;
		}
		if ((tag.group == 65534) && (tag.element == 57357)) {
		    run = false;
		}
		items.add(tag);
	    }
	} catch (Exception e) {
	    System.out.println(e.getMessage() + "3");
	}

	return items;
    }

}
