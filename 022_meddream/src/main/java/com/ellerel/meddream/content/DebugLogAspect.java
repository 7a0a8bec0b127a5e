/*
 * Wraps every method annotated with DebugLog. It runs the method first, then, only when debug
 * logging is enabled, logs a multi-line message with the long signature, each argument and the
 * result. Non-string values are rendered as JSON with Jackson.
 */
package com.ellerel.meddream.content;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Optional;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Aspect
@Component
class DebugLogAspect {

    private static final Logger log = LoggerFactory.getLogger(DebugLogAspect.class);

    @Around("@annotation(com.ellerel.meddream.content.DebugLog)")
    public Object around(ProceedingJoinPoint joinPoint) throws Throwable {
        // The method runs before any logging, so a thrown exception propagates and nothing is
        // logged for that call.
        Object result = joinPoint.proceed();
        // The guard skips building the message and the JSON serialisation when debug is off.
        if (log.isDebugEnabled()) {
            log.debug(getLogMessage(joinPoint.getSignature().toLongString(), joinPoint.getArgs(), result));
        }
        return result;
    }

    String getLogMessage(String method, Object[] args, Object result) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("\nMethod '").append(method).append("'\n");
        if (args != null) {
            for (int i = 0; i < args.length; i++) {
                stringBuilder.append("\t\tparam[").append(i).append("]: ").append(prepareForLogging(args[i])).append("\n");
            }

        }
        // A null result, for example from a void method, is left out of the message.
        if (result != null) {
            stringBuilder.append("\t\tresult: ").append(prepareForLogging(result));
        }
        return stringBuilder.toString();
    }

    Object prepareForLogging(Object o) {
        if (o instanceof String) {
            return o;
        }

        Object tmp;
        // An empty Optional is returned as it is. A present one has its content serialised instead
        // of the wrapper.
        if (o instanceof Optional) {
            if (!((Optional) o).isPresent()) {
                tmp = o;
                return tmp;
            }

            tmp = ((Optional) o).get();
        } else {
            tmp = o;
        }

        // An Optional holding a String reaches the final return and is handed back whole, not
        // unwrapped.
        if (!(tmp instanceof String)) {
            ObjectMapper objectMapper = new ObjectMapper();
            try {
                return objectMapper.writeValueAsString(tmp);
            } catch (JsonProcessingException e) {
                log.debug(e.getMessage(), e);
                return o;
            }
        }
        return o;
    }

}
