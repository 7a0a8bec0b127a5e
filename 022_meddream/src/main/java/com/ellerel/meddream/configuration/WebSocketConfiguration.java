/*
 * Registers one WebSocket endpoint with Spring. The handler bean received through the constructor
 * is mapped to a fixed path, so socket connections opened on that path are dispatched to it.
 */
package com.ellerel.meddream.configuration;

import com.ellerel.meddream.socket.StudyOpenHandler;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.socket.config.annotation.EnableWebSocket;
import org.springframework.web.socket.config.annotation.WebSocketConfigurer;
import org.springframework.web.socket.config.annotation.WebSocketHandlerRegistry;

@Configuration
@EnableWebSocket
public class WebSocketConfiguration implements WebSocketConfigurer {

    private final StudyOpenHandler studyOpenHandler;

    @Autowired
    public WebSocketConfiguration(StudyOpenHandler studyOpenHandler) {
        this.studyOpenHandler = studyOpenHandler;
    }

    @Override
    public void registerWebSocketHandlers(WebSocketHandlerRegistry registry) {
        // Runs once at startup, and the same handler instance serves every connection made on this
        // path.
        registry.addHandler(studyOpenHandler, "/study/open").setAllowedOrigins();
    }
}
