/*
 * Pairs a StatementOwner with a transient BindingState, both set once through the constructor.
 */
package com.valsalia.sql;

class StatementBinding {
    protected StatementOwner ownerRef = null;
    protected transient BindingState bindingState = null;

    protected StatementBinding(StatementOwner ownerRef,
            BindingState bindingState) {
        this.ownerRef = ownerRef;
        this.bindingState = bindingState;
    }
}
