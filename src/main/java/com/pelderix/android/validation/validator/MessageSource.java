/*
 * Supplies a message either as a fixed string or as an Android string resource formatted with
 * arguments. Resource messages are looked up only when getString runs, through
 * Context.getString(int, Object...), so the text follows the Context's resources at that moment.
 */
package com.pelderix.android.validation.validator;

import android.content.Context;

public abstract class MessageSource {

    abstract String getString(Context ctx);

    public static MessageSource fromString(String string) {
        return new StringMessageSource(string);
    }

    public static MessageSource fromResource(int resId, Object... params) {
        return new ResourceMessageSource(resId, params);
    }

    private static class StringMessageSource extends MessageSource {
        private final String string;

        public StringMessageSource(String string) {
            this.string = string;
        }

        @Override
        String getString(Context ctx) {
            // Ignores the Context, so a null one works here.
            return string;
        }
    }

    private static class ResourceMessageSource extends MessageSource {
        private final int id;
        private final Object[] params;

        public ResourceMessageSource(int id, Object[] params) {
            this.id = id;
            this.params = params;
        }

        @Override
        String getString(Context ctx) {
            return ctx.getString(id, params);
        }
    }
}
