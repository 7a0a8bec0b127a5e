package velvinex.database.io;

import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileFilter;

import velvinex.utils.e;

/**
 * Implementacja filtra dla klasy DirectoryManager. Akceptuje plik (nie katalog)
 * jesli rozszerzenie pliku odpowiada <i>extension</i> i jesli niezalezna
 * od rozszerzenia nazwa pliku odpowiada regule <i>templateName</i>.
 */
class SmbExtensionFileFilter implements SmbFileFilter {

	String extension = null;

	String templateName = null;

	/**
	 * @param extension
	 *            rozszerzenie akceptowanych plikow
	 */
	public SmbExtensionFileFilter(String extension) {
		super();
		this.extension = extension;
		// An empty extension matches names whose e.do_ result is empty, because accept compares
		// against "." plus that result.
		if (this.extension.equals(""))
			this.extension = ".";
	}

	/**
	 * @param extension
	 *            rozszerzenie akceptowanych plikow
	 * @param templateName
	 *            mask nazwy pliku
	 */
	public SmbExtensionFileFilter(String extension, String templateName) {
		super();
		this.extension = extension;
		if (this.extension != null && this.extension.equals(""))
			this.extension = ".";
		// A blank mask counts as no mask.
		if (templateName != null && !templateName.trim().isEmpty())
			this.templateName = templateName;
	}

	/**
	 * Implementacja metody {@link SmbFileFilter#accept(SmbFile)}. Uwzgledniane sa
	 * obydwa parametry rozszerzenie i maska nazwy pliku.
	 */
	public boolean accept(SmbFile f) throws SmbException {
		if (f.isDirectory())
			return false;
		String fname = f.getName();
		String ext = e.do_(fname);
		// Extensions are therefore expected with a leading dot, such as ".csv", and are compared
		// ignoring case.
		ext = "." + ext;
		if (extension != null) {
			if (!ext.equalsIgnoreCase(extension)) {
				return false;
			}
		}
		if (templateName != null) {
			// Both name and mask are lowercased, so case plays no part in this check.
			String name = e.if__4(fname).toLowerCase();
			return e.a(name,
					templateName.toLowerCase(), '%', '_');
		}
		return true;
	}

}
