/*
 * Lists the video transfer syntaxes as constants, each holding its DICOM UID string, which getUid
 * returns.
 */
package com.ellerel.meddream.dcm;

public enum VideoTransferSyntaxUID {

    MPEG2 ("1.2.840.10008.1.2.4.100"),
    MPEG2_HIGH("1.2.840.10008.1.2.4.101"),
    MPEG4_HIGH("1.2.840.10008.1.2.4.102"),
    MPEG4_HIGH_BD("1.2.840.10008.1.2.4.103"),
    MPEG4_HIGH_2D("1.2.840.10008.1.2.4.104");

    private String uid;

    VideoTransferSyntaxUID(String uid) {
        this.uid=uid;
    }

    public String getUid() {
        return uid;
    }

}
