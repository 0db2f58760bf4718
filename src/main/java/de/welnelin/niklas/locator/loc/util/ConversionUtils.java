package de.welnelin.niklas.locator.loc.util;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class ConversionUtils {

	/**
	 * Ein String ist dann ok, wenn er weder null, noch "nur aus Leerzeichen"
	 * besteht. "" erfüllt somit die Bedingung nicht.
	 * 
	 * 
	 * @param str
	 * @return
	 * 
	 */
	public static final boolean checkIfStringIsNotNullAndNotEmpty(
			final String str) {
		
		return str != null
				&& str.trim().length() != 0;
	}

	/**
	 * Erstellt quasi ein "equals" für unterschiedliche Strings. Es wird mithilfe
	 * der contains(String otherString) Methode entschieden, ob der andere String
	 * "in" den einen String hineinbasst. Es kann mithilfe der boolean-Parameter
	 * geregelt werden, ob folgende Fälle betrachtet werden:
	 * 
	 * - Der eine String passt komplett in den anderen rein -> ob das gesondert
	 * betrachtet wird hangelt sich am boolean compareWithS1ContainsS2 _oder_
	 * compareWithS2ContainsS1
	 * 
	 * - Groß-/kleinschreibung : ob das betrachtet werden soll hängt am boolean
	 * compareWithIgnoreCase
	 * 
	 * - Ist keiner der contains-Fälle gesetzt, wird auf Gleichheit geprüft
	 * 
	 * 
	 * @param stringToCompare1
	 * @param stringToCompare2
	 * 
	 * @param compareWithS1ContainsS2
	 *            boolean, ob die S1 enthält S2-Fall betrachtet werden soll
	 * @param compareWithS2ContainsS1
	 *            boolean, ob die S2 enthält S1-Fall betrachtet werden soll
	 * @param compareWithIgnoreCase
	 * 
	 * @return
	 * 
	 */
	public static boolean extendedEqualsForStringComparison(
			final String stringToCompare1, final String stringToCompare2,
			final boolean compareWithS1ContainsS2,
			final boolean compareWithS2ContainsS1,
			final boolean compareWithIgnoreCase) {
		
		boolean equals = false;
		if (stringToCompare1 != null
				&& stringToCompare2 != null) {
			
			String stringToCompare1Case = stringToCompare1;
			String stringToCompare2Case = stringToCompare2;
			if (compareWithIgnoreCase) {
				stringToCompare1Case = stringToCompare1Case.toUpperCase();
				stringToCompare2Case = stringToCompare2Case.toUpperCase();
			}
			if (compareWithS1ContainsS2
					&& !compareWithS2ContainsS1) {
				
				equals = stringToCompare1Case.contains(stringToCompare2Case);
			} else if (compareWithS2ContainsS1 && !compareWithS1ContainsS2) {
				equals = stringToCompare2Case.contains(stringToCompare1Case);
			} else if (compareWithS1ContainsS2 && compareWithS2ContainsS1) {
				equals = stringToCompare1Case.contains(stringToCompare2Case)
						|| stringToCompare2Case.contains(stringToCompare1Case);
			} else {
				equals = stringToCompare1Case.equals(stringToCompare2Case);
			}
		}
		return equals;
	}

	public static byte[] convertObjectToByteArray(final Object object) {

		byte[] result = performConvert(new PerformConcreteConvertInvoker<byte[]>() {

			@Override
			public void invoke(ReplacingListOrderedSet<byte[]> byteInvokeContainer) {

				performConvertObjectToByteArray(object,
						byteInvokeContainer);
			}
		});
		return result;
	}

	public static Object convertByteArrayToObject(final byte[] bytes) {
		
		return performConvert(new PerformConcreteConvertInvoker<Object>() {

			@Override
			public void invoke(ReplacingListOrderedSet<Object> invokeContainer) {

				performConvertByteArrayToObject(bytes, invokeContainer);
			}
		});
		
	}

	/**
	 * Konvertiert von einem Zeug ins andere (Object zu/ von Array). Die
	 * Konvertierung läuft in einem eigenen Thread mit großem Stack und wird
	 * bis zu fünfmal versucht.
	 * 
	 */
	private static <O> O performConvert(
			final PerformConcreteConvertInvoker<O> performConcreteConvertInvoker) {

		final ReplacingListOrderedSet<O> container = new ReplacingListOrderedSet<O>();
		final Thread thread = new Thread(
				new ThreadGroup("LargeStack"), new Runnable() {

					public void run() {

						int i = 1;
						while (i <= 5) {
							performConcreteConvertInvoker.invoke(container);
							if (!container.isEmpty()) {
								break;
							}
							i++;
						}
					}
				}, "LargeStack" + System.nanoTime(), 2500000);
		thread.setDaemon(false);
		thread.start();
		try {
			thread.join();
		} catch (InterruptedException e) {
			throw new RuntimeException(
					"Fehler beim Warten auf die (De-)/Serialisierung", e);
		}
		if (container.isEmpty()) {
			throw new RuntimeException();
		}
		return container.get(0);
	}
	
	private interface PerformConcreteConvertInvoker<O> {

		void invoke(ReplacingListOrderedSet<O> invokeContainer);
	}

	/**
	 * Serialisiert das Objekt und legt das Ergebnis im übergebenen Container
	 * ab.
	 * 
	 */
	private static void performConvertObjectToByteArray(
			final Object objToConvert, final ReplacingListOrderedSet<byte[]> byteArrayContainer) {

		final ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
		ObjectOutput out = null;
		try {

			out = new ObjectOutputStream(byteStream);
			out.writeObject(objToConvert);

			byteArrayContainer.add(byteStream.toByteArray());
		} catch (Exception e) {
			Log.e(ConversionUtils.class.getName(),
					e.getLocalizedMessage(), e);
		} finally {
			performConcreteConvertFinally(byteStream, out);
		}
	}

	/**
	 * Deserialisiert das Byte-Array und legt das Ergebnis im übergebenen
	 * Container ab.
	 * 
	 * @param toUnmarshal
	 * 
	 */
	private static void performConvertByteArrayToObject(
			final byte[] toUnmarshal, final ReplacingListOrderedSet<Object> objectContainer) {
		
		final ByteArrayInputStream bais = new ByteArrayInputStream(
				toUnmarshal);
		ObjectInput in = null;
		try {

			in = new ObjectInputStream(bais);
			final Object object = in.readObject();
			objectContainer.add(object);
		} catch (Exception e) {
			Log.e(ConversionUtils.class.getName(),
					e.getLocalizedMessage(), e);
		} finally {
			performConcreteConvertFinally(bais, in);
		}
	}

	private static void performConcreteConvertFinally(
			final ByteArrayOutputStream byteStream, final ObjectOutput out) {
		
		try {
			if (byteStream != null) {
				byteStream.close();
			}
			if (out != null) {
				out.close();
			}
		} catch (Exception e) {
			Log.e(ConversionUtils.class.getName(),
					e.getLocalizedMessage(), e);
		}
	}

	private static void performConcreteConvertFinally(
			final ByteArrayInputStream byteStream, final ObjectInput in) {
		
		try {
			if (byteStream != null) {
				byteStream.close();
			}
			if (in != null) {
				in.close();
			}
		} catch (Exception e) {
			Log.e(ConversionUtils.class.getName(),
					e.getLocalizedMessage(), e);
		}
	}

	public static <T extends Serializable> T deepCloneWithSerialization(
			final T object) {
		
		final byte[] serializedInstance = ConversionUtils
				.convertObjectToByteArray(object);
		final T result = (T) ConversionUtils
				.convertByteArrayToObject(serializedInstance);
		return result;
	}
	
	/**
	 * Bildet aus den ersten 9 Zeichen der Dezimaldarstellung eines Longs einen
	 * Integer; eine kuerzere Darstellung wird ganz genommen
	 * 
	 * @param longValue
	 * @return
	 * 
	 */
	public static int convertLeadingPartOfLongToInt(long longValue) {
		// Die ersten 9 Zeichen (kuerzere ganz), bei negativen Werten inkl. Vorzeichen
		final String decimal = String.valueOf(longValue);
		return Integer.valueOf(decimal.substring(0, Math.min(9, decimal.length())));
	}
	
	public static byte[] getBytesFromInputStream(final InputStream is)
			throws IOException {
		final ByteArrayOutputStream os = new ByteArrayOutputStream();

		int currentByte = 0;
		while ((currentByte = is.read()) > -1) {
			os.write(currentByte);
		}
		os.flush();
		return os.toByteArray();
	}
}
