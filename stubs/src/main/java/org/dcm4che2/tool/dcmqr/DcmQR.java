package org.dcm4che2.tool.dcmqr;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.scu.AssociationResult;
import com.garberex.dicom.scu.CFindItemResult;
import com.garberex.dicom.scu.CFindSCUFactory;
import com.garberex.dicom.scu.MultiCFindSCU;
import com.garberex.dicom.scu.SCUException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.dcm4che2.data.DicomObject;

/**
 * Stand-in for the dcm4che2 dcmqr tool (served nowhere), as far as the project calls it: a study
 * root C-FIND at a query level with matching and return keys, over the com.garberex stand-in's
 * C-FIND user.
 */
public class DcmQR {
    /** The query/retrieve levels, sent as (0008,0052). */
    public enum QueryRetrieveLevel { PATIENT, STUDY, SERIES, IMAGE }

    private final String name;
    private String calling = "DCMQR";
    private String called = "ANY-SCP";
    private String remoteHost = "localhost";
    private int remotePort = 104;
    private final DicomObject keys = new DicomObject();
    private MultiCFindSCU scu;

    public DcmQR(String name) {
        this.name = name;
        setQueryLevel(QueryRetrieveLevel.STUDY);
    }

    public void setCalling(String calling) {
        this.calling = calling;
    }

    public void setCalledAET(String called) {
        this.called = called;
    }

    public void setRemoteHost(String remoteHost) {
        this.remoteHost = remoteHost;
    }

    public void setRemotePort(int remotePort) {
        this.remotePort = remotePort;
    }

    public void setQueryLevel(QueryRetrieveLevel level) {
        keys.putString(0x00080052, level.name());
    }

    /** A key to return; the path holds the tag (sequence paths aren't supported). */
    public void addReturnKey(int[] tagPath) {
        keys.putString(tagPath[tagPath.length - 1], null);
    }

    public void addMatchingKey(int[] tagPath, String value) {
        keys.putString(tagPath[tagPath.length - 1], value);
    }

    public DicomObject getKeys() {
        return keys;
    }

    /** Associates with the peer; a refusal is an IOException. */
    public void open() throws IOException {
        scu = CFindSCUFactory.createMultiCFindSCU(remoteHost, remotePort, called, calling);
        try {
            scu.createAssociationRequest();
            AssociationResult result = scu.associate();
            if (!result.isAccepted()) {
                throw new IOException(name + ": association refused by " + called);
            }
        } catch (SCUException e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    /** Runs the query and returns the matches. */
    public List<DicomObject> query() throws IOException {
        if (scu == null) {
            throw new IOException("not open");
        }
        try {
            List<DicomObject> matches = new ArrayList<>();
            for (CFindItemResult r : scu.executeFind(keys.getDicomObject()).getResults()) {
                matches.add(new DicomObject(r.getDataset()));
            }
            return matches;
        } catch (SCUException | DicomException e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    /** Releases the association. */
    public void close() throws IOException {
        if (scu != null) {
            try {
                scu.release();
            } catch (SCUException e) {
                throw new IOException(e.getMessage(), e);
            } finally {
                scu = null;
            }
        }
    }
}
