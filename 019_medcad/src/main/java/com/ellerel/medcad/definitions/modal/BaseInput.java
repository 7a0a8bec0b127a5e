/*
 * Abstract base for form inputs that Jackson reads polymorphically, choosing the TEXT, NUMBER,
 * SWITCH or FILE subclass from the type value. Each subclass passes its InputType up through a
 * constructor, and the setters flip the required and disabled flags afterwards.
 */
package com.ellerel.medcad.definitions.modal;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

/**
 * EXISTING_PROPERTY makes Jackson read the subtype name from the public type field instead of
 * adding a separate property.
 */
@JsonTypeInfo(
        use = JsonTypeInfo.Id.NAME,
        include = JsonTypeInfo.As.EXISTING_PROPERTY,
        property = "type"
)
@JsonSubTypes({
	@JsonSubTypes.Type(value = TextInput.class, name = "TEXT"),
	@JsonSubTypes.Type(value = NumberInput.class, name = "NUMBER"),
	@JsonSubTypes.Type(value = SwitchInput.class, name = "SWITCH"),
	@JsonSubTypes.Type(value = FileInput.class, name = "FILE")
})
public abstract class BaseInput{
	
	public InputType type;
	public boolean required, disabled;

	public BaseInput(InputType type) {
		this(type,false,false);
	}
	public BaseInput(InputType type, Boolean required, Boolean disabled) {
		super();
		this.type = type;
		this.required = required;
		this.disabled = disabled;
	}

	public void setIsRequired() {
		this.required = true;
		
	}
	public void setIsNotRequired() {
		this.required = false;
		
	}
	public void setIsDisabled() {
		this.disabled = true;
		
	}
	public void setIsNotDisabled() {
		this.disabled = false;
		
	}
	
	// Only the type is compared, so any two inputs of the same kind match here, and hashCode
	// agrees.
	@Override
	public boolean equals(Object obj) {
		return obj instanceof BaseInput && this.type.equals(((BaseInput)obj).type);
	}

	@Override
	public int hashCode() {
		return type.hashCode();
	}
}
