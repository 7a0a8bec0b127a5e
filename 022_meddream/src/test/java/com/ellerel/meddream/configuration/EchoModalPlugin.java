package com.ellerel.meddream.configuration;

import com.ellerel.medcad.MedCadServicesRegister;
import com.ellerel.medcad.definitions.Position;
import com.ellerel.medcad.definitions.SubmitInformation;
import com.ellerel.medcad.definitions.modal.FormGroup;
import com.ellerel.medcad.definitions.modal.FormGroupsBuilder;
import com.ellerel.medcad.definitions.modal.Modal;
import com.ellerel.medcad.definitions.modal.ModalAPI;
import com.ellerel.medcad.definitions.modal.ModalDescriptor;
import com.ellerel.medcad.definitions.modal.TextInput;
import com.ellerel.medcad.definitions.responses.Message;
import com.ellerel.medcad.definitions.responses.PluginResponse;
import com.ellerel.medcad.definitions.responses.PluginResponsesBuilder;
import com.ellerel.medcad.services.Services;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * Test data: a modal plugin, packed with its manifest into a bundle jar by
 * MedcadPluginConfigurationTest. Its form shows the request's study; a submit answers with the
 * text of the first form group.
 */
public class EchoModalPlugin implements BundleActivator, ModalAPI {

    @Override
    public void start(BundleContext context) {
        new MedCadServicesRegister().registerServicesForInstance(context, this);
    }

    @Override
    public void stop(BundleContext context) {
    }

    @Override
    public void init(Services services) {
    }

    @Override
    public ModalDescriptor getDescriptor() {
        return new ModalDescriptor("echo", "Echo", Position.VIEWER, "/echo", new Modal("Echo", "Close"));
    }

    @Override
    public FormGroup[] getForm(SubmitInformation submitInformation) {
        return new FormGroupsBuilder().add("study", new TextInput(submitInformation.getStudyUid())).build();
    }

    @Override
    public PluginResponse[] onSubmit(SubmitInformation submitInformation) {
        return new PluginResponsesBuilder().addMessageResponse(Message.MessageType.SUCCESS,
                ((TextInput) submitInformation.getFormGroups()[0].input).value).build();
    }
}
