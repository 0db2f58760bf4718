package de.welnelin.niklas.locator.loc.shared.persistence;

import android.content.Context;
import android.util.Log;

import de.welnelin.niklas.locator.loc.model.Model;
import de.welnelin.niklas.locator.loc.util.ConversionUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Diese Komponente ist für das Speichern und Laden des {@link Model Models} verantwortlich.
 */
public final class ModelPersistence {

    private static final String FILENAME_PERSISTENCEFILE = "locator.persistence-";

    private static final int MAXIMUM_BACKUPS_COUNT = 5;

    private final Context context;

    /**
     * Initialisiert die Komponente mit dem übergebenen Context.
     *
     * @param pContext Der zu verwendene Context.
     */
    public ModelPersistence(final Context pContext) {
        context = pContext;
    }

    /**
     * Liest das in den Persistenzdateien abgespeicherte Model ein und gibt es zurück.
     *
     * @return Das erste erfolgreich geladene Model, sofern vorhanden, andernfalls <b>null</b>.
     */
    public Model loadModel() {
        // The app and its service keep the model in the same files, so one of them at a time.
        synchronized (ModelPersistence.class) {
            return loadModelFromNewestFile();
        }
    }

    private Model loadModelFromNewestFile() {
        Model model = null;

        final File filesDir = context.getFilesDir();
        // Ascending names mean newest first. A file that fails to load falls back to the next
        // older backup.
        final File[] persistenceFiles = getPersistenceFilesSortedByFilename(filesDir);

        for(final File file : persistenceFiles) {
            FileInputStream fis = null;
            
            try {
                fis = context.openFileInput(file.getName());
                final byte[] fileAsStream = new byte[fis.available()];
                fis.read(fileAsStream);
                model = (Model) ConversionUtils.convertByteArrayToObject(fileAsStream);
                
            } catch (final Exception e) {
                Log.e(this.getClass().getName(), "Fehler beim Laden des Models", e);

            } finally {
                if(fis != null) {
                    try {
                        fis.close();
                        
                    } catch (final IOException e) {
                        // An error while closing aborts the whole load instead of trying further
                        // backups.
                        throw new RuntimeException(e);
                    }
                }
            }

            if(model != null) {
                break;
            }
        }
        
        return model;
    }

    /**
     * Speichert das Model in der Persistenzdatei ab, nachdem die bisherigen Dateien als Backups verschoben wurden.
     *
     * @param pModel Das Model, das abgespeichert werden soll.
     */
    public void saveModel(final Model pModel) {
        synchronized (ModelPersistence.class) {
            saveModelAfterBackup(pModel);
        }
    }

    private void saveModelAfterBackup(final Model pModel) {
        // A null model writes nothing and leaves all backups untouched.
        if (pModel != null) {
            backupAndOrganizePersistenceFiles();
            
            FileOutputStream fos = null;
            try {
                // Index 1 is always the newest file. Older ones have been shifted to higher
                // numbers just before.
                fos = context.openFileOutput(FILENAME_PERSISTENCEFILE + getIntegerFixedLength(1), Context.MODE_PRIVATE);
                final byte[] modelAsByteArray = ConversionUtils.convertObjectToByteArray(pModel);
                // If conversion gives null, the new file is still created but stays empty.
                if(modelAsByteArray != null) {
                    fos.write(modelAsByteArray);
                    fos.flush();
                }

            } catch (final IOException e) {
                Log.e(this.getClass().getName(), "Fehler beim Speichern des Models", e);

            } finally {
                if(fos != null) {
                    try {
                        fos.close();

                    } catch (final IOException e) {
                        Log.e(this.getClass().getName(), "Fehler beim Speichern des Models", e);
                    }
                }
            }
        }
    }
    
    /**
     * Verschiebt die vorhandenen Persistenzdateien um eine Nummer nach hinten und löscht die überzähligen Backups.
     */
    private void backupAndOrganizePersistenceFiles() {
        final File filesDir = context.getFilesDir();
        final File[] persistenceFiles = getPersistenceFilesSortedByFilename(filesDir);
        
        // Iterating from the highest number down ensures each rename targets a name that was
        // already moved or deleted, so nothing is overwritten.
        for(int i = persistenceFiles.length; i >= 1; i--) {
            final File file = persistenceFiles[i - 1];
            // The 1-based position, not the number in the name, decides deletion. Positions 5 and
            // above are removed, positions 1 to 4 become 2 to 5, so at most five files exist after
            // saving.
            if(i >= MAXIMUM_BACKUPS_COUNT) {
                file.delete();
                
            } else {
                // The prefix holds its only hyphen at its end, so the second part is the number.
                final String[] split = file.getName().split("-");
                final int numberFixedLength = Integer.valueOf(split[1]);
                file.renameTo(new File(filesDir, FILENAME_PERSISTENCEFILE + getIntegerFixedLength(numberFixedLength + 1)));
            }
        }
    }
    
    private String getIntegerFixedLength(final int pInteger) {
        // The width is the digit count of MAXIMUM_BACKUPS_COUNT: 5 gives width 1, so file names
        // end in "1" to "5". Zero padding keeps name order equal to numeric order.
        final int numberFixedlength = String.valueOf(MAXIMUM_BACKUPS_COUNT).length();
        final NumberFormat numberFormat = NumberFormat.getIntegerInstance();
        numberFormat.setMinimumIntegerDigits(numberFixedlength);
        return numberFormat.format(pInteger);
    }
    
    /**
     * Ermittelt die Persistenzdateien im übergebenen Verzeichnis, sortiert nach Dateinamen.
     */
    private File[] getPersistenceFilesSortedByFilename(final File pFileDir) {
        final File[] persistenceFiles = pFileDir.listFiles(new FilenameFilter() {

            @Override
            public boolean accept(final File pFile, final String pFilename) {
                return pFilename.startsWith(FILENAME_PERSISTENCEFILE);
            }
        });
        
        Arrays.sort(persistenceFiles, new Comparator<File>() {

            @Override
            public int compare(final File pLhs, final File pRhs) {
                return pLhs.getName().compareTo(pRhs.getName());
            }
        });
        
        return persistenceFiles;
    }
}
