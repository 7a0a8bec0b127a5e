/*
 * Handles a plugin submission sent as multipart data. A part named "form" carries the JSON
 * request. Each FILE-type input in it names further parts that are written to fresh temporary
 * directories. The resulting File objects replace the map values inside the same FormGroup array
 * handed to the plugin's onSubmit. After the JSON answer is written, or if that step throws, the
 * temporary files and their directories are removed.
 */
package com.ellerel.medcad.controllers;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.ellerel.medcad.DicomAttributeTreeBuilder;
import com.ellerel.medcad.controllers.common.HttpServletHelper;
import com.ellerel.medcad.controllers.common.RequestObject;
import com.ellerel.medcad.definitions.SubmitInformation;
import com.ellerel.medcad.definitions.SubmitInformationBuilder;
import com.ellerel.medcad.definitions.behavior.PluginSubmit;
import com.ellerel.medcad.definitions.modal.FileInput;
import com.ellerel.medcad.definitions.modal.FormGroup;
import com.ellerel.medcad.definitions.modal.InputType;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.AbstractController;

public class PluginSubmitController extends AbstractController {

    private static final ObjectMapper mapper = new ObjectMapper();
    private final PluginSubmit submitInstanceObj;
    private final DicomAttributeTreeBuilder dicomAttributeTreeBuilder;
    /**
     * Read once per controller instance from the JVM's temp directory property and used as the
     * parent of every upload directory.
     */
    private final String tempDir = System.getProperty("java.io.tmpdir");

    PluginSubmitController(PluginSubmit submitInstanceObj,  DicomAttributeTreeBuilder dicomAttributeTreeBuilder) {
        this.submitInstanceObj = submitInstanceObj;
        this.dicomAttributeTreeBuilder = dicomAttributeTreeBuilder;
    }

    protected ModelAndView handleRequestInternal(HttpServletRequest request, HttpServletResponse response) throws Exception {
        RequestObject reqObject;

        // The JSON request is not the body itself but the multipart part named "form"; the stream
        // is closed once it is read.
        try (InputStream is = request.getPart("form").getInputStream()) {
            reqObject = mapper.readValue(IOUtils.toString(is), RequestObject.class);
        }

        // Must run before building SubmitInformation so that the FormGroup array passed to
        // setFormGroups already holds File values for every uploaded key.
        createTempFiles(request, reqObject.modalSubmitContent);

        SubmitInformation submitInformation = new SubmitInformationBuilder()
                .setStorageId(reqObject.storageId)
                .setStudyUid(reqObject.studyUid)
                .setSeriesUid(reqObject.seriesUid)
                .setInstanceUid(reqObject.imageUid)
                .setMeasurementAttributes(dicomAttributeTreeBuilder.getDicomAttributeResources(reqObject.measurementsDicom))
                .setFormGroups(reqObject.modalSubmitContent)
                .build();

        // Temp files are written before this try, so an exception inside createTempFiles skips the
        // cleanup below.
        try {
            HttpServletHelper.setResponseResult(response, mapper.writeValueAsString(submitInstanceObj.onSubmit(submitInformation)));
        } finally {
            // Runs whether onSubmit and the response write return normally or throw.
            deleteTempFiles(reqObject.modalSubmitContent);
        }
        return null;
    }

    /**
     * For each FILE-type group, writes every keyed upload into its own new temporary directory and
     * stores the resulting File as that key's map value.
     */
    void createTempFiles(HttpServletRequest request, FormGroup[] modalSubmitContent) throws IOException, ServletException {

        // A request without modal content has nothing to upload.
        if(modalSubmitContent == null) return;

        for (int i = 0; i < modalSubmitContent.length; i++) {
            // The array index is kept because it forms part of the multipart part name.
            if(modalSubmitContent[i].input.type == InputType.FILE) {
                for (String key : ((FileInput) modalSubmitContent[i].input).files.keySet()) {
                    // only the last name segment of the client-supplied key is used, kept inside the temp dir
                    File dir = Files.createTempDirectory(Paths.get(tempDir), "upload").toFile();
                    // A key "a/b.png" becomes "b.png" inside the newly created upload directory.
                    String filePath = new File(dir, new File(key).getName()).getPath();
                    // The part name joins the group index and key with a hyphen, so group 2 with
                    // key "scan.dcm" reads part "2-scan.dcm".
                    request.getPart(i + "-" + key).write(filePath);
                    ((FileInput) modalSubmitContent[i].input).files.put(key, new File(filePath));
                }
            }
        }
    }

    /**
     * Deletes the files that createTempFiles stored as map values, and their per-file directories.
     */
    void deleteTempFiles(FormGroup[] modalSubmitContent) {
        // Mirrors createTempFiles, so a missing array means no files were created.
        if(modalSubmitContent == null) return;

        Arrays.stream(modalSubmitContent).filter(item -> item.input.type == InputType.FILE).forEach(item -> {
            for (Object value : ((FileInput) item.input).files.values()) {
                // Only values replaced by createTempFiles are File objects; any other value is
                // left untouched.
                if (!(value instanceof File)) continue;
                File file = (File) value;

                if (file.exists()) {
                    file.delete();
                }
                // Removes the per-file upload directory, which File.delete only manages once it is
                // empty.
                file.getParentFile().delete();
            }
        });
    }
}
