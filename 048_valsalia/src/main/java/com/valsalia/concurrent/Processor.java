package com.valsalia.concurrent;

/**
 * Kelas siap untuk menyertai suatu permintaan termasuk memutuskan apakah
 * permintaan telah dilayani dan melakukan permintaan jika
 * belum dilayani.
 *
 */

public interface Processor 
{
	/**
	* Bernilai TRUE jika permintaan telah digarap dan
	* sebaiknya tidak diproses lagi.
	*/
	public boolean isReady(int index);

	/**
	* Memproses permintaan.
	*/
	public void process(int index);
}
