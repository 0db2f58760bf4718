package de.welnelin.niklas.locator.loc.shared;

import android.content.Context;

/**
 * Liefert die lokalisierten Texte aus den String-Ressourcen.
 * <p>
 * Enum-Konstanten und Modell-Klassen lesen ihre Texte schon beim Laden, deshalb muss
 * {@link #setContext(Context)} als Erstes aufgerufen werden (im onCreate der Activity und des
 * Services).
 */
public final class LocalizedStrings {

    /**
     * The application context, so no activity or service is held after it is destroyed.
     */
    private static volatile Context context;

    private LocalizedStrings() {
        //just to hide
    }

    /**
     * Setzt den Context, aus dessen Ressourcen die Texte gelesen werden.
     *
     * @param pContext Ein beliebiger Context, gehalten wird dessen Application-Context.
     */
    public static void setContext(final Context pContext) {
        context = pContext.getApplicationContext();
    }

    /**
     * Liefert den lokalisierten Text zur String-Ressource.
     *
     * @param resId Die ID der String-Ressource (R.string.*).
     * @return Der lokalisierte Text.
     */
    public static String getLocalizedString(final int resId) {
        return context.getString(resId);
    }
}
