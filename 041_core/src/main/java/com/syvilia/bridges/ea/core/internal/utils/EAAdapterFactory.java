package com.syvilia.bridges.ea.core.internal.utils;

import com.syvilia.bridges.ea.core.internal.adapters.EAAdapter;
import com.syvilia.bridges.ea.core.internal.adapters.EAAdapterImpl;

import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.common.notify.impl.AdapterFactoryImpl;

/**
 * Creates the {@link EAAdapter}s of one resource's elements.
 */
public class EAAdapterFactory extends AdapterFactoryImpl {

	protected EAFactoryContext context;

	public void setContext(EAFactoryContext context) {
		this.context = context;
	}

	@Override
	public boolean isFactoryForType(Object type) {
		return type == EAAdapter.class;
	}

	@Override
	protected Adapter createAdapter(Notifier target) {
		return new EAAdapterImpl(context);
	}
}
