/*
 * Reads an OOXML spreadsheet archive into parsed XML parts and keeps them editable until save. The
 * constructor loads parts in a fixed order: content types first, since later part paths resolve
 * through them, then shared strings, workbook relationships, the sheet list (resolved through
 * those relationships), themes, then styles and comments (both given the theme array), and the
 * calc chain last. Sheets are built lazily into sheetCache, index-aligned with sheetEntries. Each
 * edit marks its XML document opened, and save gathers the parts that yield an access and commits
 * them in one call, leaving hiddenNames out.
 */
package com.valsalia.sql.excel;

import com.valsalia.concurrent.CompressFile;
import com.valsalia.concurrent.ConnectionInfo;
import com.valsalia.concurrent.FileAccess;
import com.valsalia.concurrent.IndirectFile;
import com.valsalia.concurrent.LockFactory;
import com.valsalia.concurrent.VirtualFile;
import com.valsalia.global.ErrorFactory;
import com.valsalia.global.HashTable;
import com.valsalia.global.ObjectArrayList;
import com.valsalia.global.ObjectHashtable;
import com.valsalia.global.ZipWriter;
import com.valsalia.xml.ElementHandler;
import com.valsalia.xml.SchemaException;
import com.valsalia.xml.XmlElement;
import com.valsalia.xml.parse.FileSource;
import com.valsalia.xml.parse.XmlParser;
import java.sql.SQLException;
import java.util.Date;

/**
 * XLSX工作簿类，用于处理Office Open XML格式的Excel文件
 * 继承自WorkbookBase基类并实现XML元素回调接口
 * 使用XML解析器来读取和写入工作簿中的XML部件
 */
class XlsxWorkbook extends StorageEngine implements ElementHandler
{
  /**
   * Null only after close, which is what isClosed tests; the XML parser is built on it.
   */
  protected ZipWriter zipWriter = null; //ZIP写入器
  XmlParser xmlParser = null; //XML解析器
  /**
   * Opened over the archive in the constructor; hasRecord asks it for locks and close releases all
   * of them.
   */
  CompressFile lockManager; //锁管理器
  VirtualFile workbookPath; //工作簿文件路径
  /**
   * The tree stays reachable after the document is closed, and createTable, removeTable and
   * renameTable edit it in place.
   */
  FileSource workbookDoc; //工作簿XML文档
  VirtualFile sharedStringsPath; //共享字符串表文件路径
  /**
   * Not closed after a successful load, so save can append si items to it; save creates it when
   * the archive has no shared strings part.
   */
  FileSource sharedStringsDoc; //共享字符串表XML文档
  private SharedStringTable sharedStringTable; //共享字符串表

  /**
   * Gives the string's position through getOrAddIndex; save later writes out the table's entries
   * from getCapacity() up to getCacheSize().
   */
  protected int indexOfSharedString(String s) {
    return sharedStringTable.getOrAddIndex(s);
  }

  protected String sharedStringAt(int i) {
    return sharedStringTable.getString(i);
  }

  /**
   * These five states are fed back into readTextPart: STATE_START and STATE_END each begin a new
   * string item (STATE_END in append mode), and the other three gather the item's text into the
   * one-slot buffer.
   */
  protected static final int STATE_START = 1; //解析状态：共享字符串项
  private static final int STATE_TEXT = 2; //解析状态：文本(t)
  private static final int STATE_RUN = 3; //解析状态：富文本片段(r)
  private static final int STATE_RICH_TEXT = 4; //解析状态：富文本片段中的文本
  protected static final int STATE_END = 5; //解析状态：以追加方式读取的字符串项
  private VirtualFile contentTypesPath; //内容类型文件路径
  private FileSource contentTypesDoc; //内容类型XML文档
  /**
   * Entries keyed on the ContentType attribute; the OoxmlConstants resolvers look part names up
   * here, and new parts add PartOverride entries.
   */
  private ObjectHashtable contentTypes; //内容类型映射表
  private VirtualFile relsPath; //关系文件路径
  private FileSource relsDoc; //关系XML文档
  /**
   * Keyed on the Id attribute; loadWorkbook resolves sheets through it and addRelationship checks
   * it for a free id.
   */
  private ObjectHashtable relationshipsById; //关系ID映射表

  private WorkbookProperties workbookProperties; //工作簿属性
  /**
   * Slot i holds the sheet for sheetEntries entry i, or null until findTable first asks for it, so
   * both lists must be added to and removed from together.
   */
  private ObjectArrayList sheetCache; //工作表缓存
  private ObjectArrayList sheetEntries; //工作表条目列表
  /**
   * Part names that save leaves out of the committed archive; filled by removeTable, a name is
   * cleared again when createTable reuses it, and the table is null until the first removal.
   */
  private ObjectHashtable hiddenNames; //保存时要排除的部件名称
  private FontInfo[] themes; //主题信息
  VirtualFile stylesPath; //样式文件路径
  FileSource stylesDoc; //样式XML文档
  private StyleTable styleSheet; //样式表
  /**
   * One slot per comments part path; a slot stays null when canSwap() is false or the root is not
   * comments.
   */
  private CommentTable[] commentsList; //注释列表
  private ObjectArrayList calcChainList; //计算链列表

  /**
   * 处理XML元素的状态机，用于构建共享字符串表
   *
   * @param state 当前状态
   * @param elem XML元素
   * @param data 用户数据
   * @throws SQLException 解析异常时抛出
   */
  public void readTextPart(int state, XmlElement elem, Object data) throws SQLException
  {
    // The caller's one-element array carries the text gathered so far across the nested callbacks
    // for one item.
    String[] s = (String[])data;
    switch (state) {
    case STATE_START:
      // 新的字符串项开始，将buffer置空
      s[0] = null;
      readTextNode(elem, s, false);
      break;
    // Pieces join in arrival order, e.g. runs carrying "Hel" and "lo" leave "Hello" in the buffer.
    case STATE_RICH_TEXT:
    case STATE_TEXT:
      // 当前state为TEXT或RICH_TEXT，把字符串追加到buffer中
      if (s[0] == null) {
        s[0] = (String)elem.getContent();
      } else {
        s[0] = s[0] + (String)elem.getContent();
      }
      break;
    // A run's t children come back under STATE_RICH_TEXT, so rich text lands in the same buffer as
    // plain text.
    case STATE_RUN:
      // 读取富文本片段中的t元素
      XmlParser.setTypedValue(STATE_RICH_TEXT, this, s, elem, "t");
      break;
    // Same as STATE_START except that readTextNode is told to append, which reaches putString as
    // its last argument.
    case STATE_END:
      s[0] = null;
      readTextNode(elem, s, true);
    }
  }

  /**
   * 从XML元素中读取文本节点并添加到共享字符串表中
   *
   * @param node XML元素节点
   * @param s 字符串缓冲区
   * @param appending 是否追加到现有字符串
   * @throws SQLException 读取异常时抛出
   */
  private void readTextNode(XmlElement node, String[] s, boolean appending) throws SQLException {
    // When the item's content is a single element, its text is taken directly: an r wrapper is
    // unwrapped once, and only a t element is stored, with true as the second argument.
    if ((node.getContent() instanceof XmlElement)) {
      XmlElement e2 = (XmlElement)node.getContent();
      if (e2.getName().equals("r"))
        e2 = (XmlElement)e2.getContent();
      if (e2.getName().equals("t"))
        sharedStringTable.putString((String)e2.getContent(), true, appending);
    }
    else {
      XmlParser.setTypedValue(STATE_TEXT, this, s, node, "t");
      if (s[0] == null) {
        // 3 is STATE_RUN; runs are tried only when no direct t child produced text.
        XmlParser.setTypedValue(3, this, s, node, "r");

        // An item with no text at all is still stored, as an empty string.
        if (s[0] == null)
          s[0] = "";
      }
      sharedStringTable.putString(s[0], false, appending);
    }
  }

  /**
   * 加载共享字符串表
   *
   * @param sharedStringsPath 共享字符串表文件路径
   * @throws SQLException 加载异常时抛出
   */
  private void loadSharedStrings(String sharedStringsPath) throws SQLException {
    // With no shared strings part an empty table is built, so lookups and additions have a table,
    // and save creates the part once the table reports changes.
    if (sharedStringsPath == null) {
      // 如果共享字符串文件路径为空，创建一个空的共享字符串表
      sharedStringTable = new SharedStringTable(0, 0);
    } else {
      try {
        this.sharedStringsPath = archive.getChild(sharedStringsPath);
        sharedStringsDoc = xmlParser.parse(this.sharedStringsPath, null, true);
        // Only an sst root is loaded; any other root closes the document and builds no table.
        if (sharedStringsDoc.getDocument().complexContent.getName().equals("sst"))
        {
          // 获取共享字符串总数和唯一字符串数
          int totalCount = XmlParser.getTextAsInt(sharedStringsDoc.getDocument().complexContent, "count");
          int uniqueCount = XmlParser.getTextAsInt(sharedStringsDoc.getDocument().complexContent, "uniqueCount");
          // 创建共享字符串表并加载数据
          sharedStringTable = new SharedStringTable(totalCount, uniqueCount);

          // The table gets this workbook as its element handler, so the items arrive through
          // readTextPart.
          sharedStringTable.load(this, sharedStringsDoc);
        } else {
          sharedStringsDoc.close();
        }
      } catch (SchemaException e) {
        throw ErrorFactory.wrap("Failed to load sharedStrings ", e, 393216);
      }
    }
  }

  /**
   * 加载内容类型配置
   *
   * @param contentTypesPath 内容类型文件路径
   * @throws SQLException 加载异常时抛出
   */
  private void loadContentTypes(VirtualFile contentTypesPath) throws SQLException {
    try {
      this.contentTypesPath = contentTypesPath;
      contentTypesDoc = xmlParser.parse(contentTypesPath, null, false);

      // The map is keyed on ContentType; the document is closed afterwards, but its tree stays in
      // contentTypesDoc for createTable, removeTable and save to edit.
      contentTypes = StyleLoader.loadNumFmtMap(11, contentTypesDoc.getDocument().complexContent, null, "ContentType", xmlParser);
      contentTypesDoc.close();
    } catch (SchemaException e) {
      throw ErrorFactory.wrap("Failed to load sheet names", e, 393216);
    }
  }

  /**
   * 添加关系条目到工作簿
   *
   * @param relType 关系类型
   * @param relativePath 相对路径
   * @return 新创建的关系ID
   */
  private String addRelationship(String relType, String relativePath)
  {
    // Locking the map makes choosing an id and inserting it one step for every caller that also
    // locks it.
    synchronized (relationshipsById) {
      // Starts at rId plus the map size and counts up past taken ids, e.g. with rId1, rId2 and
      // rId3 present it tries rId3, finds it taken, and returns rId4.
      int count = relationshipsById.size();
      String relId = "rId" + count;
      while (relationshipsById.get(relId) != null)
        relId = "rId" + ++count;
      XmlElement elem = new XmlElement("Relationship");
      elem.setAttribute("Id", relId);
      elem.setAttribute("Type", relType);
      elem.setAttribute("Target", relativePath);
      // The element joins the rels tree and the document is marked opened, so the next save writes
      // the new relationship.
      relsDoc.getDocument().complexContent.addChild(elem);
      relsDoc.setOpened(true);
      Relationship rel = new Relationship(elem);

      relationshipsById.put(relId, rel);
      return relId;
    }
  }

  /**
   * 移除关系条目
   *
   * @param relId 关系ID
   * @return 被移除的关系对象
   */
  private Relationship removeRelationship(String relId) {
    synchronized (relationshipsById) {
      // The map entry and its XML node are removed together, keeping the map and the rels tree in
      // step.
      Relationship rel = (Relationship)relationshipsById.remove(relId);
      relsDoc.getDocument().complexContent.removeValue(rel.xmlNode);
      relsDoc.setOpened(true);
      return rel;
    }
  }

  /**
   * 加载工作簿关系
   *
   * @param relsPath 关系文件路径
   * @throws SQLException 加载异常时抛出
   */
  private void loadWorkbookRels(VirtualFile relsPath) throws SQLException
  {
    try {
      this.relsPath = relsPath;
      relsDoc = xmlParser.parse(relsPath, null, false);

      // Keyed on Id, which is what loadWorkbook looks each SheetEntry.relId up by.
      relationshipsById = StyleLoader.loadNumFmtMap(12, relsDoc.getDocument().complexContent, themes, "Id", xmlParser);
      relsDoc.close();
    } catch (SchemaException e) {
      throw ErrorFactory.wrap("Failed to load sheet names", e, 393216);
    }
  }

  /**
   * 将数字转换为日期
   *
   * @param d 数字值
   * @return 对应的日期对象
   */
  protected Date toDate(double d)
  {
    // Converts a serial day number using the date system read from workbookPr; toNumber uses the
    // same dateSystem for the other direction.
    return StringUtil.toDate(d, workbookProperties.dateSystem);
  }

  /**
   * 将日期转换为数字
   *
   * @param d 日期对象
   * @return 对应的数字值
   */
  protected double toNumber(Date d)
  {
    return StringUtil.toNumber(d, workbookProperties.dateSystem);
  }

  /** A cell's number as its style shows it: a date under a date format, else the number. */
  protected Object resolvePaletteNumber(Number value, int style)
  {
    // Asks the style sheet for entry 3 of this style and returns a Date only when that entry
    // reports isDate(); with no style sheet the number passes through unchanged.
    NumberFormatRecord format = (NumberFormatRecord) getStyleValue(3, style);
    return format != null && format.isDate() ? (Object) toDate(value.doubleValue()) : value;
  }

  /**
   * 添加隐藏名称
   *
   * @param name 要隐藏的名称
   */
  private void addHiddenName(String name)
  {
    // Created on first use; the empty-string value only marks presence.
    if (hiddenNames == null)
      hiddenNames = new ObjectHashtable(16, true);
    hiddenNames.put(name, "");
  }

  /**
   * 移除隐藏名称
   *
   * @param name 要移除的隐藏名称
   */
  private void removeHiddenName(String name) {
    if (hiddenNames != null)
      hiddenNames.remove(name);
  }

  /**
   * 获取所有工作表名称
   *
   * @return 工作表名称数组
   */
  protected synchronized String[] listNames(String prefix) {
    // Names come out in workbook order, one per sheet entry.
    String[] names = new String[sheetEntries.size()];
    for (int i = 0; i < sheetEntries.size(); i++) {
      names[i] = ((SheetEntry)sheetEntries.getElement(i)).sheetName;
    }
    return names;
  }

  /**
   * 加载工作簿
   *
   * @param workbookPath 工作簿文件路径
   * @throws SQLException 加载异常时抛出
   */
  private void loadWorkbook(VirtualFile workbookPath) throws SQLException
  {
    try {
      this.workbookPath = workbookPath;
      workbookDoc = xmlParser.parse(workbookPath, null, false);

      // workbookPr supplies the date system that toDate and toNumber use.
      workbookProperties = new WorkbookProperties(XmlParser.getChild(workbookDoc.getDocument().complexContent, "workbookPr"));
      sheetEntries = StyleLoader.loadList(14, workbookDoc.getDocument().complexContent, null);
      sheetCache = new ObjectArrayList();
      // Only entries whose relationship is a worksheet are kept; any other is deleted and i
      // stepped back so the next entry, now at the same index, is not skipped. E.g. with
      // [worksheet, chartsheet, worksheet] the second is deleted at i=1, i returns to 0, and the
      // loop then checks the former third entry at i=1.
      for (int i = 0; i < sheetEntries.size(); i++) {
        SheetEntry e = (SheetEntry)sheetEntries.getElement(i);
        Relationship rel = (Relationship)relationshipsById.get(e.relId);
        boolean isValidSheet = false;

        if ((rel != null) && 
          ("http://schemas.openxmlformats.org/officeDocument/2006/relationships/worksheet".equals(rel.relationType))) {
          isValidSheet = true;
          archive.getChild(new StringBuffer().append("xl/").append(rel.targetPath).toString());
          VirtualFile ixf = null;

          // A target beginning with '/' is absolute and resolved through
          // OoxmlConstants.resolveTarget; any other is taken under xl/, e.g. worksheets/sheet1.xml
          // becomes xl/worksheets/sheet1.xml.
          if (rel.targetPath.charAt(0) == '/')
            ixf = archive.getChild(OoxmlConstants.resolveTarget(rel, null));
          else
            ixf = archive.getChild(new StringBuffer().append("xl/").append(rel.targetPath).toString());
          // mutex is set only when canSwap() is true; findTable later builds the sheet on it.
          if (ixf.canSwap())
          {
            e.mutex = ixf;
          }
        }
        if (isValidSheet)
        {
          // Each kept entry gets a null cache slot, keeping sheetCache aligned with sheetEntries.
          sheetCache.add(null);
        } else {
          sheetEntries.deleteAt(i);
          i--;
        }
      }
      workbookDoc.close();
    } catch (SchemaException e) {
      throw ErrorFactory.wrap("Failed to load sheet names", e, 393216);
    }
  }

  /**
   * 加载主题
   *
   * @param themePaths 主题文件路径列表
   * @throws SQLException 加载异常时抛出
   */
  private void loadThemes(ObjectArrayList themePaths) throws SQLException
  {
    // Only parts whose root is a:theme are gathered; the field stays null when none is found.
    ObjectArrayList themes = new ObjectArrayList();
    for (int i = 0; i < themePaths.size(); i++) {
      VirtualFile themePath = archive.getChild((String)themePaths.getElement(i));
      if (themePath.canSwap()) {
        try {
          FileSource themeDoc = xmlParser.parse(themePath, null, false);
          if (themeDoc.getDocument().complexContent.getName().equals("a:theme"))
            themes.add(new FontInfo(themeDoc.getDocument().complexContent));
          themeDoc.close();
        } catch (SchemaException e) {
          throw ErrorFactory.wrap("Failed to load styles", e, 393216);
        }
      }
    }
    if (themes.size() != 0) {
      this.themes = new FontInfo[themes.size()];
      themes.copyInto(this.themes);
    }
  }

  /**
   * 加载样式
   *
   * @param stylesPath 样式文件路径
   * @throws SQLException 加载异常时抛出
   */
  private void loadStyles(VirtualFile stylesPath) throws SQLException
  {
    try {
      this.stylesPath = stylesPath;
      // When canSwap() is false nothing is parsed and styleSheet stays null, so getStyleValue
      // returns null and getOrCreateStyle builds a new style sheet.
      if (stylesPath.canSwap()) {
        stylesDoc = xmlParser.parse(stylesPath, null, false);
        if (stylesDoc.getDocument().complexContent.getName().equals("styleSheet"))
          styleSheet = new StyleTable(stylesDoc.getDocument().complexContent, themes, xmlParser);
        stylesDoc.close();
      }
    } catch (SchemaException e) {
      throw ErrorFactory.wrap("Failed to load styles", e, 393216);
    }
  }

  /**
   * 获取样式值
   *
   * @param styleIndex 样式索引
   * @param stylePropertyIndex 样式属性索引
   * @return 样式值对象
   */
  protected Object getStyleValue(int styleIndex, int stylePropertyIndex)
  {
    return styleSheet == null ? null : styleSheet.getEntry(styleIndex, stylePropertyIndex);
  }

  /**
   * 获取或创建样式
   *
   * @param srcStyleIndex 源样式索引
   * @return 样式索引
   * @throws SQLException 操作异常时抛出
   */
  protected int getOrCreateStyle(int srcStyleIndex) throws SQLException
  {
    // Without a style sheet, a stylesDoc is created at stylesPath if none was parsed, its root
    // replaced by an empty styleSheet element in the spreadsheetml namespace, and the document
    // marked opened so save writes it.
    if (styleSheet == null)
    {
      if (stylesDoc == null)
      {
        stylesDoc = XmlParser.createParseResult(stylesPath, null, this.connectionInfo, "UTF-8");
        stylesDoc.getDocument().prefix.encoding = "UTF-8";
        stylesDoc.getDocument().prefix.standalone = Boolean.TRUE;
      }
      stylesDoc.getDocument().complexContent = new XmlElement("styleSheet");
      stylesDoc.getDocument().complexContent.setAttribute("xmlns", "http://schemas.openxmlformats.org/spreadsheetml/2006/main");
      styleSheet = new StyleTable(stylesDoc.getDocument().complexContent, themes, xmlParser);
      stylesDoc.setOpened(true);
    }
    return styleSheet.addCellXf(srcStyleIndex, stylesDoc, themes);
  }

  /**
   * 加载注释
   *
   * @param comments 注释文件路径列表
   * @throws SQLException 加载异常时抛出
   */
  private void loadComments(ObjectArrayList comments) throws SQLException {
    // One slot per path, in the order the content types list them.
    commentsList = new CommentTable[comments.size()];
    for (int i = 0; i < commentsList.length; i++) {
      VirtualFile comp = archive.getChild((String)comments.getElement(i));
      try {
        if (comp.canSwap()) {
          FileSource refs = xmlParser.parse(comp, null, false);
          if (refs.getDocument().complexContent.getName().equals("comments")) {
            commentsList[i] = new CommentTable(refs.getDocument().complexContent, themes);
          }
          refs.close();
        }
      } catch (SchemaException e) {
        throw ErrorFactory.wrap("Failed to load comments", e, 393216);
      }
    }
  }

  /**
   * 加载计算链
   *
   * @param calcChainPath 计算链文件路径
   * @throws SQLException 加载异常时抛出
   */
  private void loadCalcChain(VirtualFile calcChainPath) throws SQLException {
    try {
      if (calcChainPath.canSwap()) {
        FileSource cc = xmlParser.parse(calcChainPath, null, false);
        if (cc.getDocument().complexContent.getName().equals("calcChain")) {
          calcChainList = new ObjectArrayList();
          ObjectArrayList cList = XmlParser.getNodes(cc.getDocument().complexContent, "c");
          // Each entry is built with the sheet id of the one before it, and its own sheetId
          // becomes the carried value for the next.
          int lastSheetId = 0;
          // The hash only collects the distinct sheet ids; a later entry for the same id replaces
          // the earlier value.
          HashTable hash = new HashTable();
          for (int i = 0; i < cList.size(); i++) {
            XmlElement elem = (XmlElement)cList.getElement(i);
            CalcChainEntry cce = new CalcChainEntry(elem, lastSheetId);
            lastSheetId = cce.sheetId;
            calcChainList.add(cce);
            hash.put(cce.sheetId, cce);
          }
          // Each sheet found in the chain is flagged inCalcChain, which save passes to writeRows.
          int[] sheetIds = hash.keys();
          for (int i = 0; i < sheetIds.length; i++) {
            SheetEntry se = findSheetById(sheetIds[i]);
            if (se != null)
              se.inCalcChain = true; 
          }
        }
        cc.close();
      }
    } catch (SchemaException e) {
      throw ErrorFactory.wrap("Failed to load comments", e, 393216);
    }
  }

  protected String getEncoding() {
    return null;
  }

  /**
   * 构造函数，打开工作簿文件
   *
   * @param file 工作簿文件
   * @param props 连接属性
   * @throws SQLException 打开异常时抛出
   */
  protected XlsxWorkbook(VirtualFile file, ConnectionInfo props) throws SQLException {
    super(file, props);
    try {
    // The parser is built on the ZIP writer, and the lock manager is opened over the archive
    // before any part is read.
    zipWriter = new ZipWriter(0, 8);
    xmlParser = new XmlParser(zipWriter, props);
    archive.setMode(257);
    lockManager = CompressFile.open(archive);
    // Content types come first because the later part paths are resolved through them.
    loadContentTypes(archive.getChild("[Content_Types].xml"));
    loadSharedStrings(OoxmlConstants.resolveTargetOf(contentTypes, "application/vnd.openxmlformats-officedocument.spreadsheetml.sharedStrings+xml", null));
    // The workbook part is located by content type, falling back to /xl/workbook.xml.
    VirtualFile whf = archive.getChild(OoxmlConstants.resolveFirstTarget(contentTypes, OoxmlConstants.WORKBOOK_CONTENT_TYPES, "/xl/workbook.xml"));
    // Relationships must load before loadWorkbook, which resolves every sheet through them; their
    // path is _rels/ plus the workbook's path plus .rels.
    loadWorkbookRels(whf.getFile(new StringBuffer().append("_rels/").append(whf.getPath()).append(".rels").toString()));
    loadWorkbook(whf);
    // Themes load before styles and comments, which both receive the theme array.
    ObjectArrayList themePaths = OoxmlConstants.resolveTargetList(contentTypes, "application/vnd.openxmlformats-officedocument.theme+xml");
    if (themePaths != null)
      loadThemes(themePaths);
    loadStyles(archive.getChild(OoxmlConstants.resolveTargetOf(contentTypes, "application/vnd.openxmlformats-officedocument.spreadsheetml.styles+xml", "/xl/styles.xml")));
    ObjectArrayList comments = OoxmlConstants.resolveTargetList(contentTypes, "application/vnd.openxmlformats-officedocument.spreadsheetml.comments+xml");
    if (comments != null)
      loadComments(comments);

    String calcChain = OoxmlConstants.resolveTargetOf(contentTypes, "application/vnd.openxmlformats-officedocument.spreadsheetml.calcChain+xml", null);
    if (calcChain != null)
      loadCalcChain(archive.getChild(calcChain));
    } catch (SQLException e) {
      close();
      throw e;
    }
  }

  /**
   * 根据名称查找工作表
   *
   * @param sheetName 工作表名称
   * @param originalSheetName 原始工作表名称
   * @return 找到的工作表，如果未找到则返回null
   * @throws SQLException 查找异常时抛出
   */
  protected synchronized SheetBase findTable(String sheetName, String originalSheetName) throws SQLException
  {
    // Names match ignoring case and the first match wins; its sheet is built once on the entry's
    // mutex and cached, so repeated lookups return the same object, and null comes back when no
    // name matches.
    for (int i = 0; i < sheetEntries.size(); i++) {
      SheetEntry e = (SheetEntry)sheetEntries.getElement(i);
      if (sheetName.equalsIgnoreCase(e.sheetName)) {
        SheetBase worksheet = (SheetBase)sheetCache.getElement(i);
        if (worksheet == null) {
          worksheet = new XlsxSheet(this, e.mutex);
          sheetCache.set(i, worksheet);
        }
        return worksheet;
      }
    }
    return null;
  }

  /**
   * 根据ID查找工作表
   *
   * @param id 工作表ID
   * @return 找到的工作表，如果未找到则返回null
   * @throws SQLException 查找异常时抛出
   */
  protected synchronized SheetEntry findSheetById(int id) throws SQLException
  {
    // Linear scan returning the first entry with that sheetId, or null.
    for (int i = 0; i < sheetEntries.size(); i++) {
      SheetEntry e = (SheetEntry)sheetEntries.getElement(i);
      if (e.sheetId == id)
        return e;
    }
    return null;
  }

  /**
   * 检查工作簿是否已关闭
   *
   * @return 如果工作簿已关闭则返回true，否则返回false
   */
  protected boolean isClosed()
  {
    return zipWriter == null;
  }

  /**
   * 关闭工作簿，释放相关资源
   *
   * @throws SQLException 关闭异常时抛出
   */
  protected synchronized void close() throws SQLException
  {
    // Every resource is checked for null first, so close also copes with the half-built state the
    // constructor leaves on failure and can run twice.
    if (zipWriter != null) {
      zipWriter.close();
      zipWriter = null;
    }
    if (xmlParser != null) {
      xmlParser.close();
      xmlParser = null;
    }
    archive = null;
    calcChainList = null;
    commentsList = null;
    connectionInfo = null;
    sheetEntries = null;
    sheetCache = null;
    hiddenNames = null;
    sharedStringsPath = null;
    // A document's close error is swallowed and the field nulled in finally, so one failing part
    // does not stop the rest from being released.
    if (sharedStringsDoc != null)
    {
      try {
        sharedStringsDoc.close();
      }
      catch (SchemaException ignored)
      {
      } finally {
        sharedStringsDoc = null;
      }
    }
    sharedStringTable = null;
    styleSheet = null;
    themes = null;
    contentTypesPath = null;
    contentTypes = null;
    if (contentTypesDoc != null) {
      try {
        contentTypesDoc.close();
      }
      catch (SchemaException ignored)
      {
      } finally {
        contentTypesDoc = null;
      }
    }
    workbookPath = null;
    if (workbookDoc != null) {
      try {
        workbookDoc.close();
      }
      catch (SchemaException ignored)
      {
      } finally {
        workbookDoc = null;
      }
    }
    relsPath = null;
    relationshipsById = null;
    if (relsDoc != null) {
      try {
        relsDoc.close();
      }
      catch (SchemaException ignored)
      {
      } finally {
        relsDoc = null;
      }
    }
    // All locks are released, and the manager is dropped in finally even if unlock throws.
    if (lockManager != null)
      try {
        lockManager.unlock(CompressFile.ALL_LOCKS, -1);
      } finally {
        lockManager = null;
      }
  }

  /**
   * 通过锁管理器检查指定索引的锁
   *
   * @param sheetIndex 索引
   * @return 锁管理器的结果，锁管理器不存在时返回false
   * @throws SQLException 锁定异常时抛出
   */
  protected boolean hasRecord(int sheetIndex) throws SQLException {
    // Returns false once closed, since close nulls the lock manager.
    if (lockManager != null)
      return lockManager.acquireLock(sheetIndex);
    else {
      return false;
    }
  }

  /**
   * 保存工作簿到指定文件
   *
   * @param outputFile 输出文件
   * @throws SQLException 保存异常时抛出
   */
  protected synchronized void save(VirtualFile outputFile) throws SQLException {
    // The two lists stay parallel: sourceFile[i] is a part path and accessToNew[i] the access
    // supplying its new content, and a part is added only when openForRead returns an access.
    ObjectArrayList sourceFile = new ObjectArrayList();
    ObjectArrayList accessToNew = new ObjectArrayList();
    if (workbookDoc != null) {
      FileAccess tx = workbookDoc.openForRead(workbookPath);
      if (tx != null) {
        sourceFile.add(workbookPath);
        accessToNew.add(tx);
      }
    }
    // Only sheets already built and marked opened are written, each with its calc-chain flag.
    for (int i = 0; i < sheetCache.size(); i++) {
      XlsxSheet worksheet = (XlsxSheet)sheetCache.getElement(i);
      if (worksheet != null) {
        SheetEntry entry = (SheetEntry)sheetEntries.getElement(i);
        if (worksheet.fileSource.isOpened()) {
          worksheet.writeRows(entry.inCalcChain);
          FileAccess tx = worksheet.fileSource.openForRead(entry.mutex);
          if (tx != null) {
            sourceFile.add(entry.mutex);
            accessToNew.add(tx);
          }
        }
      }
    }
    if (stylesDoc != null) {
      FileAccess tx = stylesDoc.openForRead(stylesPath);
      if (tx != null) {
        sourceFile.add(stylesPath);
        accessToNew.add(tx);
      }
    }
    // Shared strings come before rels and content types because creating a new part edits both of
    // those documents, which must be gathered afterwards to carry the change.
    if (sharedStringTable.isChanged()) {
      if (sharedStringsDoc == null)
      {
        // The local name is relative to xl/; it becomes the override's PartName under /xl/ and the
        // relationship target.
        String sharedStringsPath = "sharedStrings.xml";
        this.sharedStringsPath = archive.getChild(new StringBuffer().append("xl/").append(sharedStringsPath).toString());
        sharedStringsDoc = XmlParser.createParseResult(this.sharedStringsPath, null, connectionInfo, "UTF-8");
        sharedStringsDoc.getDocument().prefix.encoding = "UTF-8";
        sharedStringsDoc.getDocument().prefix.standalone = Boolean.TRUE;
        sharedStringsDoc.getDocument().complexContent = new XmlElement("sst");
        sharedStringsDoc.getDocument().complexContent.setAttribute("xmlns", "http://schemas.openxmlformats.org/spreadsheetml/2006/main");
        XmlElement override = new XmlElement("Override");
        override.setAttribute("PartName", new StringBuffer().append("/xl/").append(sharedStringsPath).toString());
        override.setAttribute("ContentType", "application/vnd.openxmlformats-officedocument.spreadsheetml.sharedStrings+xml");


        PartOverride oe = new PartOverride(override);
        StyleLoader.addEntry(contentTypes, "ContentType", oe);
        contentTypesDoc.getDocument().complexContent.addChild(override);
        contentTypesDoc.setOpened(true);
        addRelationship("http://schemas.openxmlformats.org/officeDocument/2006/relationships/sharedStrings", sharedStringsPath);
      }
      // count and uniqueCount are rewritten from the table on each save.
      sharedStringsDoc.getDocument().complexContent.setAttribute("count", new StringBuffer().append(sharedStringTable.getCount()).append("").toString());
      sharedStringsDoc.getDocument().complexContent.setAttribute("uniqueCount", new StringBuffer().append(sharedStringTable.getCacheSize()).append("").toString());

      // Only entries from getCapacity() up to getCacheSize() are appended as new si items, e.g.
      // with 10 and 12 the strings at indices 10 and 11 are written.
      for (int i = sharedStringTable.getCapacity(); i < sharedStringTable.getCacheSize(); i++) {
        XmlElement text = new XmlElement("t", sharedStringTable.getString(i));
        XmlElement si = new XmlElement("si", text);
        sharedStringsDoc.getDocument().complexContent.addChild(si);
      }
      sharedStringTable.markSaved();
      sharedStringsDoc.setOpened(true);
      FileAccess tx = sharedStringsDoc.openForRead(sharedStringsPath);
      if (tx != null) {
        sourceFile.add(sharedStringsPath);
        accessToNew.add(tx);
      }
    }
    if (relsDoc != null) {
      FileAccess tx = relsDoc.openForRead(relsPath);
      if (tx != null) {
        sourceFile.add(relsPath);
        accessToNew.add(tx);
      }
    }
    if (contentTypesDoc != null) {
      FileAccess tx = contentTypesDoc.openForRead(contentTypesPath);
      if (tx != null) {
        sourceFile.add(contentTypesPath);
        accessToNew.add(tx);
      }
    }
    // Nothing is committed when no part produced an access; otherwise all gathered parts go out
    // together, with hiddenNames left out.
    if (accessToNew.size() > 0)
      LockFactory.commit(archive, outputFile, sourceFile, accessToNew, hiddenNames);
  }

  /**
   * 创建新工作表
   *
   * @param index 工作表索引
   * @param name 工作表名称
   * @return 新创建的工作表
   * @throws SQLException 创建异常时抛出
   */
  protected synchronized SheetBase createTable(int index, String name) throws SQLException {
    // The new id starts at the sheet count plus one and is raised above every existing sheetId,
    // e.g. three sheets with ids 1, 2 and 5 give 6.
    int maxId = sheetCache.size() + 1;
    for (int i = 0; i < sheetCache.size(); i++) {
      SheetEntry entry = (SheetEntry)sheetEntries.getElement(i);
      if (maxId <= entry.sheetId)
        maxId = entry.sheetId + 1;
    }
    XmlElement e = new XmlElement("sheet");
    e.setAttribute("name", name);
    SheetEntry entry = new SheetEntry(e);
    String fileName;
    // sheet<id>.xml is tried and the id raised while isNotCompressed() is true for that entry, so
    // the sheetId and the file number stay equal.
    for (;;) { fileName = new StringBuffer().append("worksheets/sheet").append(maxId).append(".xml").toString();
      entry.mutex = archive.getChild(new StringBuffer().append("xl/").append(fileName).toString());
      if (!entry.mutex.isNotCompressed())
        break;
      maxId++; }

    e.setAttribute("sheetId", new StringBuffer().append("").append(maxId).toString());
    entry.sheetId = maxId;
    // The relationship target is relative (worksheets/sheetN.xml), matching how loadWorkbook
    // resolves non-absolute targets under xl/.
    entry.setRelId(addRelationship("http://schemas.openxmlformats.org/officeDocument/2006/relationships/worksheet", fileName));

    // An Override declares the new part's content type, both in the map and in the content types
    // tree.
    XmlElement override = new XmlElement("Override");
    override.setAttribute("PartName", new StringBuffer().append("/xl/").append(fileName).toString());
    override.setAttribute("ContentType", "application/vnd.openxmlformats-officedocument.spreadsheetml.worksheet+xml");


    PartOverride oe = new PartOverride(override);
    StyleLoader.addEntry(contentTypes, "ContentType", oe);
    contentTypesDoc.getDocument().complexContent.addChild(override);
    contentTypesDoc.setOpened(true);

    XmlElement sheets = XmlParser.getChild(workbookDoc.getDocument().complexContent, "sheets");
    sheets.addChild(e);
    workbookDoc.setOpened(true);
    sheetEntries.add(entry);
    // If a removed sheet used this part name, the name comes off the hidden list so save does not
    // drop the new sheet.
    removeHiddenName(new StringBuffer().append("xl/").append(fileName).toString());
    // The new sheet is marked opened so save writes it even with no rows, and it is cached at the
    // end to line up with the entry added above.
    XlsxSheet worksheet = new XlsxSheet(this, entry.mutex);
    worksheet.fileSource.setOpened(true);
    sheetCache.add(worksheet);
    return worksheet;
  }

  /**
   * 删除指定工作表
   *
   * @param sheet 要删除的工作表
   * @throws SQLException 删除异常时抛出
   */
  protected synchronized void removeTable(SheetBase sheet) throws SQLException
  {
    int i = sheetCache.indexOf(sheet);
    if (i >= 0) {
      // The last remaining sheet is never removed: it is emptied, marked for writing and renamed
      // Sheet1 instead.
      if (sheetCache.size() == 1) {
        XlsxSheet wse = (XlsxSheet)sheet;
        wse.setRowCount(0);
        wse.setColumnCount(0);
        wse.cells.clear();
        wse.fileSource.setOpened(true);
        renameTable(sheet, "Sheet1");
      } else {
        // The cache slot and the entry are removed at the same index, keeping the two lists
        // aligned.
        sheetCache.deleteAt(i);
        SheetEntry entry = (SheetEntry)sheetEntries.removeAt(i);
        // The sheet part and its rels part are hidden so save leaves both out of the output.
        addHiddenName(((IndirectFile)entry.mutex).getEntryName());
        addHiddenName(((IndirectFile)entry.mutex.getFile(new StringBuffer().append("_rels/").append(entry.mutex.getPath()).append(".rels").toString())).getEntryName());

        // The sheet's relationship, content type override and sheet element are removed, and each
        // edited document is marked opened.
        removeRelationship(entry.relId);
        XmlElement oe = XmlParser.removeChildMatching(contentTypesDoc.getDocument().complexContent, "Override", "PartName", new StringBuffer().append("/").append(((IndirectFile)entry.mutex).getEntryName()).toString(), "ContentType", "application/vnd.openxmlformats-officedocument.spreadsheetml.worksheet+xml");


        StyleLoader.removeEntry(contentTypes, XmlParser.getText(oe, "ContentType"), oe);
        contentTypesDoc.setOpened(true);
        XmlParser.getChild(workbookDoc.getDocument().complexContent, "sheets").removeValue(entry.element);
        workbookDoc.setOpened(true);
      }
    }
  }

  /**
   * 重命名工作表
   *
   * @param sheet 要重命名的工作表
   * @param newName 新名称
   * @throws SQLException 重命名异常时抛出
   */
  protected synchronized void renameTable(SheetBase sheet, String newName) throws SQLException
  {
    // Matches by identity, so an unknown sheet changes nothing; both the entry and its XML name
    // attribute change, and the workbook is marked for writing.
    for (int i = 0; i < sheetCache.size(); i++)
      if (sheetCache.getElement(i) == sheet) {
        SheetEntry entry = (SheetEntry)sheetEntries.getElement(i);
        entry.sheetName = newName;
        entry.element.setAttribute("name", newName);
        workbookDoc.setOpened(true);
        break;
      }
  }
}
