/*
 * Holds the name, visibility flag and optional computed-field expression shared by named items,
 * and treats two items as equal when their names match; equality also accepts a plain String
 * holding the same name.
 */
package com.valsalia.sql.common;

public abstract class AbstractNamedItem implements NamedItem {
    private String name = null;
    private boolean visible = false;

    private boolean computed = false;
    private String expression = null;

    /**
     * The expression is kept only when computed is true; otherwise it stays null whatever was
     * passed.
     */
    public AbstractNamedItem(String name, boolean visible, boolean computed,
                             String expression) {
        this.name = name;
        this.visible = visible;
        if (computed) {
            this.computed = computed;
            this.expression = expression;
        }
    }

    public final String getName() {
        return name;
    }

    public final boolean isVisible() {
        return visible;
    }

    public final void setVisible(boolean visible) {
        this.visible = visible;
    }

    public final String getExpression() {
        return expression;
    }

    public final boolean isComputed() {
        return computed;
    }

    public final boolean equals(Object o) {
        if (o instanceof AbstractNamedItem) {
            // Dereferences name, so name must not be null when equals is called.
            return name.equals(((AbstractNamedItem) o).name);
        }
        if (o instanceof String) {
            return name.equals((String) o);
        }
        return false;
    }

}
