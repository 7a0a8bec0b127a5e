/*
 * Declares lookups returning Ko and Pr objects as Image arrays for one study in one storage.
 */
package com.ellerel.medcad.services;

import com.ellerel.medcad.definitions.Image;

public interface StudyService {

    Image[] getKoObjects(String storageName, String studyUid);
    Image[] getPrObjects(String storageName, String studyUid);
}
