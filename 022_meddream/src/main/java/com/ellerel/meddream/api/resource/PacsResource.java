/*
 * Reduces a forward PACS entry from the file settings to two values: its store SCP AE title,
 * exposed as title, and its description.
 */
package com.ellerel.meddream.api.resource;

public class PacsResource {
    String title;
    String description;

    public PacsResource(SystemFileSettingsResource.ForwardPacs forwardPacs) {
        this.title = forwardPacs.getStoreScpAet();
        this.description = forwardPacs.getDescription();
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

}
