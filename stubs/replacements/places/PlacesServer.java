/*
 * Stand-in for the Google Places "nearby search" web service (XML output) and the icon host that
 * GooglePlacesLoader asks. It answers on loopback, from the sample places in places.csv next to
 * this file, with the places of the requested types within the requested radius of the requested
 * location, and serves the icons in icons/. Point the app at it with the system property
 * locator.places.url (see getBaseUrl()).
 */
package replacements.places;

import com.google.android.gms.maps.model.LatLng;

import de.welnelin.niklas.locator.loc.util.androidmapsutils.SphericalUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A plain socket server: the JDK's HTTP server refuses the unencoded "|" the app puts between
 * the types.
 */
public final class PlacesServer {

  /** The path the app appends "xml" to. */
  public static final String SEARCH_PATH = "/maps/api/place/nearbysearch/";

  private static final String ICONS_PATH = "/icons/";

  private final ServerSocket serverSocket;

  private final List<String[]> places;

  private final File iconsDirectory;

  private PlacesServer(final ServerSocket serverSocket, final File dataDirectory) throws IOException {
    this.serverSocket = serverSocket;
    this.places = new ArrayList<String[]>();
    for (final String line : Files.readAllLines(new File(dataDirectory, "places.csv").toPath(), StandardCharsets.UTF_8)) {
      if (!line.trim().isEmpty() && !line.startsWith("#")) {
        // name;vicinity;lat;lng;type;icon
        this.places.add(line.split(";"));
      }
    }
    this.iconsDirectory = new File(dataDirectory, "icons");
  }

  /**
   * Starts the server on 127.0.0.1.
   *
   * @param port
   *          the port, 0 for any free one
   * @param dataDirectory
   *          the folder with places.csv and icons/
   */
  public static PlacesServer start(final int port, final File dataDirectory) throws IOException {
    ServerSocket serverSocket = new ServerSocket();
    serverSocket.setReuseAddress(true);
    serverSocket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
    PlacesServer placesServer = new PlacesServer(serverSocket, dataDirectory);
    Thread acceptThread = new Thread(() -> placesServer.accept(), "PlacesServer-" + serverSocket.getLocalPort());
    acceptThread.setDaemon(true);
    acceptThread.start();
    return placesServer;
  }

  public void stop() {
    try {
      this.serverSocket.close();
    } catch (IOException ioException) {
      // already closed
    }
  }

  public int getPort() {
    return this.serverSocket.getLocalPort();
  }

  /** The value for the system property locator.places.url. */
  public String getBaseUrl() {
    return "http://127.0.0.1:" + this.getPort() + SEARCH_PATH;
  }

  private void accept() {
    while (!this.serverSocket.isClosed()) {
      try (Socket socket = this.serverSocket.accept()) {
        socket.setSoTimeout(5000);
        this.answer(socket);
      } catch (IOException ioException) {
        // closed by stop(), or the client went away
      }
    }
  }

  /** Answers one GET request ("GET /path?query HTTP/1.1", headers, empty line), then closes. */
  private void answer(final Socket socket) throws IOException {
    BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
    String[] requestLine = String.valueOf(reader.readLine()).split(" ");
    for (String header = reader.readLine(); header != null && !header.isEmpty(); header = reader.readLine()) {
      // the headers are not needed
    }
    String target = requestLine.length > 1 ? requestLine[1] : "";
    int queryIndex = target.indexOf('?');
    String path = queryIndex < 0 ? target : target.substring(0, queryIndex);
    String query = queryIndex < 0 ? null : target.substring(queryIndex + 1);
    OutputStream outputStream = socket.getOutputStream();

    if (!"GET".equals(requestLine[0])) {
      send(outputStream, "405 Method Not Allowed", "text/plain", "only GET".getBytes(StandardCharsets.UTF_8));
    } else if (path.equals(SEARCH_PATH + "xml")) {
      String iconBase = "http://" + socket.getLocalAddress().getHostAddress() + ":" + socket.getLocalPort() + ICONS_PATH;
      send(outputStream, "200 OK", "application/xml; charset=UTF-8", this.searchNearby(parseQuery(query), iconBase).getBytes(StandardCharsets.UTF_8));
    } else if (path.startsWith(ICONS_PATH) && !path.substring(ICONS_PATH.length()).contains("/")
        && new File(this.iconsDirectory, path.substring(ICONS_PATH.length())).isFile()) {
      // Sent as plain bytes: a desktop JVM's URL.getContent() turns "image/png" into an image
      // producer instead of the stream the app reads.
      send(outputStream, "200 OK", "application/octet-stream", Files.readAllBytes(new File(this.iconsDirectory, path.substring(ICONS_PATH.length())).toPath()));
    } else {
      send(outputStream, "404 Not Found", "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
    }
  }

  /** The XML answer: the places of the requested types within the radius (metres) of the location. */
  private String searchNearby(final Map<String, String> parameters, final String iconBase) {
    StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<PlaceSearchResponse>\n");
    LatLng latLng;
    double radius;
    try {
      String[] location = parameters.get("location").split(",");
      latLng = new LatLng(Double.parseDouble(location[0]), Double.parseDouble(location[1]));
      radius = Double.parseDouble(parameters.get("radius"));
    } catch (RuntimeException invalidRequest) {
      return xml.append(" <status>INVALID_REQUEST</status>\n</PlaceSearchResponse>\n").toString();
    }
    List<String> types = parameters.containsKey("types") ? Arrays.asList(parameters.get("types").split("\\|")) : null;

    StringBuilder results = new StringBuilder();
    for (final String[] place : this.places) {
      LatLng placeLatLng = new LatLng(Double.parseDouble(place[2]), Double.parseDouble(place[3]));
      if ((types == null || types.contains(place[4])) && SphericalUtil.computeDistanceBetween(latLng, placeLatLng) <= radius) {
        results.append(" <result>\n  <name>").append(escape(place[0])).append("</name>\n");
        results.append("  <vicinity>").append(escape(place[1])).append("</vicinity>\n");
        results.append("  <type>").append(escape(place[4])).append("</type>\n");
        results.append("  <geometry>\n   <location>\n    <lat>").append(place[2]).append("</lat>\n    <lng>").append(place[3]);
        results.append("</lng>\n   </location>\n  </geometry>\n");
        results.append("  <icon>").append(escape(iconBase + place[5])).append("</icon>\n </result>\n");
      }
    }
    xml.append(" <status>").append(results.length() == 0 ? "ZERO_RESULTS" : "OK").append("</status>\n");
    return xml.append(results).append("</PlaceSearchResponse>\n").toString();
  }

  private static void send(final OutputStream outputStream, final String status, final String contentType, final byte[] body) throws IOException {
    String head = "HTTP/1.1 " + status + "\r\nContent-Type: " + contentType + "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n";
    outputStream.write(head.getBytes(StandardCharsets.ISO_8859_1));
    outputStream.write(body);
    outputStream.flush();
  }

  private static Map<String, String> parseQuery(final String rawQuery) {
    Map<String, String> parameters = new HashMap<String, String>();
    if (rawQuery != null) {
      for (final String pair : rawQuery.split("&")) {
        int equalsIndex = pair.indexOf('=');
        if (equalsIndex > 0) {
          parameters.put(URLDecoder.decode(pair.substring(0, equalsIndex), StandardCharsets.UTF_8),
              URLDecoder.decode(pair.substring(equalsIndex + 1), StandardCharsets.UTF_8));
        }
      }
    }
    return parameters;
  }

  private static String escape(final String text) {
    return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
  }

  /**
   * Usage: PlacesServer [port, default 10090] [data folder, default stubs/replacements/places].
   */
  public static void main(final String[] args) throws IOException, InterruptedException {
    int port = args.length > 0 ? Integer.parseInt(args[0]) : 10090;
    File dataDirectory = new File(args.length > 1 ? args[1] : "stubs/replacements/places");
    PlacesServer placesServer = start(port, dataDirectory);
    System.out.println("Places server listening; start the app with -Dlocator.places.url=" + placesServer.getBaseUrl());
    Thread.currentThread().join();
  }
}
