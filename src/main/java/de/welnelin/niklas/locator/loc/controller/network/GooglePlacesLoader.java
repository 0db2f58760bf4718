package de.welnelin.niklas.locator.loc.controller.network;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import de.welnelin.niklas.locator.loc.model.MyCustomLocation;
import de.welnelin.niklas.locator.loc.util.ReplacingListOrderedSet;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Hilfsklasse, um Orte von Google-Places für {@link MyCustomLocation}s zu laden.
 */
public final class GooglePlacesLoader {

    //--------------------------------------------------------------------------
    //-- Puplic
    //--------------------------------------------------------------------------

    /**
     * Lädt für die in dem spezifizierten {@link MyCustomLocation}-Objekt enthaltenen Koordinaten
     * Google-Places-Orte und legt diese in der spezifzierten thread-safe Datenhalde ab.
     * <p>
     * Wichtig: Die Orte werden nicht synchron geladen und deshalb wird diese Funktion sofort
     * wieder verlassen.
     *
     * @throws NullPointerException Falls der spezifizierte Parameter {@code null} ist.
     */
    public void loadPlacesForMyLocation(final MyCustomLocation pMyLocation, final ConcurrentLinkedQueue<MarkerOptions> pGooglePlacesForMyLocation) {

        // Fehlerprüfung
        if (pMyLocation.getLatLng() == null) {
            // Without a position no thread is started and the queue is left unchanged. A null
            // pMyLocation throws NullPointerException here, in the caller's thread.
            return;
        }

        // Lade die Google-Places für das neue Objekt
        Thread loadGooglePlacesThread = new Thread(new Runnable() {

            @Override
            public void run() {
                // Runs off the calling thread because the request and every icon download block.
                // The queue gets nothing until all places and icons are loaded; a failed load adds
                // nothing.
                ReplacingListOrderedSet<MarkerOptions> placesForLocation = performLoadPlacesForMyLocation(pMyLocation);
                // The caller may read the queue while this thread writes to it, so it has to be a
                // thread-safe queue such as ConcurrentLinkedQueue.
                pGooglePlacesForMyLocation.addAll(placesForLocation);
            }
        });
        loadGooglePlacesThread.start();
    }

    /**
     * Lädt die Orte für den spezifizierten {@link MyCustomLocation}-Parameter als GoogleOrte. Hierzu
     * wird ein URL mit den entsprechenden {@link LatLng}-Parametern aufgebaut und das Ergebnis als
     * XML geladen. Dieses wird als {@linkplain MarkerOptions}-Ergebnisse zurückgeliefert.
     *
     * @throws IllegalStateException Falls das URL nicht valide ist.
     * @throws NullPointerException Falls
     *          der spezifizierte {@link MyCustomLocation}-Parameter {@code null} ist.
     */
    public ReplacingListOrderedSet<MarkerOptions> performLoadPlacesForMyLocation(MyCustomLocation pMyLocation) {

        // Baue ein URL auf der alle richtigen Orte enthält
        URL placesRequestURL = buildPlacesRequestURL(pMyLocation);

        // Lade von der Google-Server den Inhalt der URL
        Document placesRequestXMLDocument = loadXMLDocumentFromPlacesRequestURL(placesRequestURL);

        // Dokument konnte nicht geladen werden
        if (placesRequestXMLDocument == null) {
            // A failed download or parse gives an empty set, never null, so callers can add the
            // result without a check.
            return new ReplacingListOrderedSet<MarkerOptions>();
        }

        // Baue die Google-Orte
        return buildPlacesFromPlacesRequestXMLDocument(placesRequestXMLDocument);
    }

    //--------------------------------------------------------------------------
    //-- Private
    //--------------------------------------------------------------------------

    /**
     * Baut ein URL auf, welches alle nahegelegenen Orte des spezifizierten Ortes Orte für die
     * gewünschten Orts-Kategorien enthält.
     */
    private URL buildPlacesRequestURL(MyCustomLocation pMyLocation) {

        // Konstruiere den Google-Places-Request
        // Google-Link, ohne Parameter
        StringBuilder placesRequestURL = new StringBuilder(System.getProperty("locator.places.url", "https://maps.googleapis.com/maps/api/place/nearbysearch/"));
        {
            // Mit welchem Format?
            placesRequestURL.append("xml");

            // API-Schlüssel
            placesRequestURL.append("?key=");
            placesRequestURL.append("YOUR_GOOGLE_PLACES_API_KEY");

            // Sprache der Ergebnisse
            placesRequestURL.append("&language=de");

            // Suchradius in Meter
            placesRequestURL.append("&radius=2000");

            // An welcher Position?
            {
                placesRequestURL.append("&location=");

                // A null LatLng throws NullPointerException here. The loader checks for it first,
                // but direct callers of performLoadPlacesForMyLocation do not.
                LatLng latLng = pMyLocation.getLatLng();

                // Latitude first, then longitude, comma-separated, e.g. "&location=52.52,13.405".
                placesRequestURL.append(latLng.latitude);
                placesRequestURL.append(",");
                placesRequestURL.append(latLng.longitude);
            }

            // Welche Kategorien?
            {
                // Types are joined by "|" with none after the last one:
                // "&types=bank|doctor|fire_station|hospital|police".
                placesRequestURL.append("&types=");

                List<String> types = new ArrayList<String>();

                // BANKEN
                types.add("bank");

                // ARZTPRAXEN
                types.add("doctor");

                // FEUERWEHR
                types.add("fire_station");

                // KRANKENHÄUSER
                types.add("hospital");

                // polizei
                types.add("police");

                // Verbinde als Pipes
                for (int i = 0; i < types.size(); i++) {
                    placesRequestURL.append(types.get(i));
                    if (i < types.size() - 1) {
                        placesRequestURL.append("|");
                    }
                }
            }
        }

        return buildURLFromPlacesRequestURL(placesRequestURL);
    }

    /**
     * Baue das {@link URL}-Objekt aus der String-Repräsentation.
     *
     * @throws IllegalStateException Falls diese nicht gültig ist.
     */
    private URL buildURLFromPlacesRequestURL(StringBuilder placesRequestURLAsStringBuilder) {

        // Erzeuge daraus eine URL
        try {
            return new URL(placesRequestURLAsStringBuilder.toString());
        } catch (MalformedURLException e) {
            // Turns the checked exception into an unchecked one; the original cause is not
            // attached.
            throw new IllegalStateException();
        }
    }

    /**
     * Liest aus dem spezifizierten {@link URL} mittels einem {@link Document}-Objekt ein.
     * <p>
     * Falls ein Fehler aufgetreten sein sollte, ist das Ergebnis {@code null}.
     *
     * @throws NullPointerException Falls der spezifizierte Parameter {@code null} ist.
     */
    private Document loadXMLDocumentFromPlacesRequestURL(URL placesRequestURL) {

        Document resultDocument = null;

        // Lade den Strom.
        InputStream inputStream;
        try {
            // This performs the network request on the current thread. Android rejects that on the
            // main thread, so callers must be on a background thread.
            inputStream = (InputStream) placesRequestURL.getContent();
            if (inputStream == null) {
                // Kein Inhalt
                return resultDocument;
            }
        } catch (IOException e) {
            Log.e(getClass().getName(), e.getLocalizedMessage(), e);

            return resultDocument;
        }

        // Parse das Dokument
        try {
            DocumentBuilderFactory domFactory = DocumentBuilderFactory.newInstance();
            // Keine DOCTYPE-Deklarationen (externe Entitäten) zulassen, sofern der Parser dies unterstützt
            try {
                domFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException ignored) {
                // Feature wird nicht unterstützt
            }
            DocumentBuilder domBuilder = domFactory.newDocumentBuilder();
            // Parser and I/O errors are only logged, and the method then returns null.
            resultDocument = domBuilder.parse(inputStream);
        } catch (ParserConfigurationException e) {
            Log.e(getClass().getName(), e.getLocalizedMessage(), e);
        } catch (SAXException e) {
            Log.e(getClass().getName(), e.getLocalizedMessage(), e);
        } catch (IOException e) {
            Log.e(getClass().getName(), e.getLocalizedMessage(), e);
        }

        return resultDocument;
    }

    /**
     * Baue aus dem spezifzierten XML-{@link Document}-Objekt die Orte die mittels der Google-Places-
     * Anfrage gekommen waren.
     *
     * @param pPlacesRequestXMLDocument Googles Ortsanfrage.
     * @return Noch unverarbeitete Orte.
     * @throws NullPointerException Falls der spezifizierte Parameter {@code null} ist.
     */
    private ReplacingListOrderedSet<MarkerOptions> buildPlacesFromPlacesRequestXMLDocument(Document pPlacesRequestXMLDocument) {

        ReplacingListOrderedSet<MarkerOptions> result;

        // Status-Element
        Element statusElement = (Element) pPlacesRequestXMLDocument.getElementsByTagName("status").item(0);
        // Any status other than "OK" gives an empty set. If the response has no status element,
        // item(0) is null and this line throws NullPointerException.
        if (!"OK".equals(statusElement.getTextContent())) {
            // Fehler
            Log.w(getClass().getName(), "Status der Google-Places-Anfrage: " + statusElement.getTextContent());

            result = new ReplacingListOrderedSet<MarkerOptions>();
        } else {
            // Es gibt Orte.
            result = new ReplacingListOrderedSet<MarkerOptions>();

            // Element-Liste
            NodeList resultNodeList = pPlacesRequestXMLDocument.getElementsByTagName("result");
            // Places are added in document order. Every result makes one further network request
            // for its icon.
            for (int i = 0; i < resultNodeList.getLength(); i++) {

                // Google-Place-Element
                Element placeElement = (Element) resultNodeList.item(i);

                // Untergeordnete Elemente
                Element nameElement = (Element) placeElement.getElementsByTagName("name").item(0);
                // Only vicinity and icon may be missing. A result without name, geometry,
                // location, lat or lng throws NullPointerException and fails the whole load.
                Element vicinityElement = (Element) placeElement.getElementsByTagName("vicinity").item(0);

                // Untergeordnete Elemente für die Koordinaten
                Element latLngElement = (Element) ((Element) placeElement.getElementsByTagName("geometry").item(0)).getElementsByTagName("location").item(0);
                Element latElement = (Element) latLngElement.getElementsByTagName("lat").item(0);
                Element lngElement = (Element) latLngElement.getElementsByTagName("lng").item(0);

                // Untergeordnetes Icon
                Element iconElement = (Element) placeElement.getElementsByTagName("icon").item(0);

                // OK, baue daraus ein Marker-Options
                MarkerOptions placeForMyLocation = buildMarkerOptionsForXMLResultElements(nameElement, vicinityElement, latElement, lngElement, iconElement);

                // Ergänze
                result.add(placeForMyLocation);
            }
        }

        return result;
    }

    /**
     * Baue aus den spezifizierten XML-Elementen einen Marker-Options-Ort.
     */
    private MarkerOptions buildMarkerOptionsForXMLResultElements(Element nameElement, Element vicinityElement, Element latElement, Element lngElement, Element iconElement) {

        MarkerOptions result = new MarkerOptions();

        // Welchen Namen?
        result.title(nameElement.getTextContent());

        // Welchen Beschreibung?
        if (vicinityElement != null) {
            // The snippet is left unset when the place has no vicinity.
            result.snippet(vicinityElement.getTextContent());
        }

        // Wo?
        result.position(buildLatLngForLatLngXMLElements(latElement, lngElement));

        // Welches Icon?
        if (iconElement != null) {
            // The icon loader returns null on any failure, and that null is passed on unchanged.
            result.icon(buildIconForIconXMLElement(iconElement));
        }

        return result;
    }

    /**
     * Baue aus den spezifizierten Lat/Lng-Elementen die {@link LatLng}.
     */
    private LatLng buildLatLngForLatLngXMLElements(Element latElement, Element lngElement) {

        // Text that is not a number throws NumberFormatException. It is not caught here and ends
        // the whole load.
        double lat = Double.valueOf(latElement.getTextContent());
        double lng = Double.valueOf(lngElement.getTextContent());

        return new LatLng(lat, lng);
    }

    /**
     * Lade das Icon von Google
     * <p>
     * Falls dies nicht möglich war, wird {@code null} geliefert.
     */
    private BitmapDescriptor buildIconForIconXMLElement(Element iconElement) {

        // Google-Icon-URL
        URL googleIconURL;
        try {
            // Every failure below returns null instead of throwing, so a bad icon does not drop
            // the place.
            googleIconURL = new URL(iconElement.getTextContent());
        } catch (MalformedURLException e) {
            return null;
        }

        // Lade vom Server
        InputStream inputStream;
        try {
            inputStream = (InputStream) googleIconURL.getContent();
            if (inputStream == null) {
                return null;
            }
        } catch (IOException e) {
            // Still
            return null;
        }

        // Lade das Icon
        Bitmap icon = BitmapFactory.decodeStream(inputStream);
        if (icon == null) {
            // decodeStream returns null when the bytes are not a decodable image.
            return null;
        }

        // Skaliere
        icon = Bitmap.createScaledBitmap(icon, 30, 30, false);

        // OK, liefere das Ergebnis
        return BitmapDescriptorFactory.fromBitmap(icon);
    }
}
