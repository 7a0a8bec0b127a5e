/*
 * Combines a controller advice, which answers FileCacheException with an ErrorMessage body, with a
 * web configuration that appends a Jackson converter for ResponseMessage types. The converter
 * takes only classes implementing ResponseMessage and, when writing, ignores the media type asked
 * for.
 */
package com.ellerel.meddream.configuration;

import com.ellerel.meddream.api.controller.ResponseMessage;
import com.ellerel.meddream.api.exception.storage.FileCacheException;

import java.lang.reflect.Type;
import java.util.List;

import org.springframework.context.annotation.Configuration;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.RestControllerAdvice;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

@Configuration
@RestControllerAdvice
public class ExceptionHandlerConfiguration  implements WebMvcConfigurer {
	/**
	 * A cache file that could not be prepared answers with the status the exception carries, and
	 * its message as JSON whatever the request accepts.
	 */
	@ExceptionHandler(FileCacheException.class)
	public ResponseEntity<ErrorMessage> fileCacheFailure(FileCacheException e)
	{
		return ResponseEntity.status(e.getHttpStatus()).body(new ErrorMessage(e.getMessage()));
	}

	/**
	 * Implementing ResponseMessage is what lets the converter below write it, and its getter
	 * becomes the single JSON property, message.
	 */
	public static class ErrorMessage implements ResponseMessage
	{
		private final String message;

		ErrorMessage(String message)
		{
			this.message = message;
		}

		public String getMessage()
		{
			return message;
		}
	}

	@Override
	public void extendMessageConverters(List<HttpMessageConverter<?>> messageConverters)
	{
		// Appended after the existing converters, so those keep precedence for any type they can
		// write.
		messageConverters.add(new ResponseMessageJsonConverter());
	}

	static private class ResponseMessageJsonConverter extends MappingJackson2HttpMessageConverter
	{
		@Override
		protected boolean supports(Class<?> clazz)
		{
			return ResponseMessage.class.isAssignableFrom(clazz);
		}

		@Override
		public boolean canWrite(Class<?> clazz, MediaType mediaType)
		{
			// Both canWrite overloads check the class alone, so a ResponseMessage is writable for
			// any media type, not only JSON.
			return supports(clazz);
		}

		@Override
		public boolean canWrite(Type type, Class<?> clazz, MediaType mediaType)
		{
			return supports(clazz);
		}
	}
}
