import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
* This is persistent storage singleton for active entry and all categories.
*/
class UnitStore {

  /**
  * This is singleton class.
  */
  private static UnitStore instance = null;

  /**
  * Name of store for the active entry.
  */
  public static String activeName = "active";

  /**
  * Prefix for stores of entries per category.
  */
  public static String categoryPrefix = "category";

  /**
  * Gets (creating if necessary) the single instance of the active entry persistent storage.
  * @return The active entry storage.
  */
  public static synchronized UnitStore getInstance()
  {
    if(instance == null) {
      instance = new UnitStore();
    }
    return instance;
  }

  /**
  * Gets the single entry out of the active entry store.
  * @return The active entry.
  */
  public Entry getActive()
  {
    // Reads the saved active entry; an empty result means the store is missing, could not be
    // opened or held no readable entry.
    Vector active = readRecords(activeName);
    if( active.isEmpty()) {
      // Falls back to category 102, whose defaults are non-empty, so firstElement() below has an
      // element when that category store is missing; a saved but empty category 102 store would
      // still leave the vector empty.
      active = loadCategory((short) 102);
    }
    // Throws NoSuchElementException if both the active store and category 102 gave no entries.
    Entry e = (Entry)active.firstElement();
    return e;
  }

  /**
  * Deletes an existing active or category record store.
  * @param name The name of the record store.
  */
  public void deleteStore(String name)
  {
    try {
      // Deleting an open store also throws RecordStoreException, which is swallowed here like a
      // missing store.
      RecordStore.deleteRecordStore(name);
    } catch (RecordStoreException rse) {
      // a missing store needs no deletion
    }
  }

  /**
  * The generic logic for reading arrays of entries.
  * @param name The name of the record store to be read.
  * @return List of entries from the store.
  */
  public Vector readRecords(String name) {
    Vector read = new Vector();
    try {
      // Opens without creating, so a missing store yields an empty vector instead of a new empty
      // store.
      RecordStore rs = RecordStore.openRecordStore(name, false);
      if( rs.getNumRecords() > 0) {
        // A whole category is packed into record 1 as back-to-back entries; any further records
        // are ignored.
        byte raw[] = rs.getRecord(1);

        ByteArrayInputStream bis = new ByteArrayInputStream(raw);
        DataInputStream dis = new DataInputStream(bis);
        for(;;) {
          try {
            // Entries are read until the stream runs dry; an EOF or any other read error ends the
            // list with the entries read so far.
            Entry e = new Entry(dis);
            read.addElement(e);
          } catch (EOFException eofe) {
            break;
          } catch (IOException ioe) {
            break;
          }
        }
      }
      // Not reached when getRecord throws, so the store stays open on that path.
      rs.closeRecordStore();
    } catch (RecordStoreException rse) {
    }
    return read;
  }

  /**
  * Tests whether there is enough storage space left for saving the given category.
  */
  public boolean hasSpaceFor(short type, Command command)
  {
    int availableSize = 0;
    // Default reserve of 1000 bytes when the category store already exists.
    int unavailableWarnLimit = 1000;
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    if( command == AppMain.deleteCommand) {
      // Deleting only needs the space to be positive, so the reserve drops to zero.
      unavailableWarnLimit = 0;
    }

    boolean created = false;
    String name = categoryPrefix + String.valueOf(type);
    // Loaded up front so its size can be measured if the store has to be created.
    Vector existing = loadCategory(type);
    RecordStore rs = null;
    for(;;) {
      try {
        // The first pass opens without creating; after a miss, the second pass creates the store
        // so getSizeAvailable can be read.
        rs = RecordStore.openRecordStore(name, created);
        availableSize = rs.getSizeAvailable();
        rs.closeRecordStore();
      } catch (RecordStoreNotFoundException rse) {
        // create the store on the next attempt, just for measuring the available size
        created = true;
        for(Enumeration en = existing.elements(); en.hasMoreElements(); ) {
          Entry e = (Entry) en.nextElement();
          byte raw[] = e.serialize();
          // Writes only byteSize() bytes of the serialized array, the same as saveCategory, so the
          // measured size matches what would be stored.
          bos.write(raw, 0, e.byteSize());
        }
        // require twice the serialized category size plus a reserve:
        unavailableWarnLimit = 2*(bos.size()+1000);
        continue;
      } catch (RecordStoreException rse) {
        // Any other store failure counts as no space.
        return false;
      }
      break;
    }

    if(created) {
        // Removes the store created only for measuring, so a check leaves no empty category
        // behind.
        deleteStore(name);
    }

    // Strictly greater: space exactly equal to the limit fails.
    if (availableSize > unavailableWarnLimit) {
      return true;
    }
    return false;
  }

  /**
  * Saves a single category, replacing existing.
  */
  public void saveCategory(short type, Vector category) {
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    String name = categoryPrefix+String.valueOf(type);
    // Deleted first so the new record becomes record 1, where readRecords looks.
    deleteStore(name);
    for(Enumeration en = category.elements(); en.hasMoreElements(); ) {
      Entry e = (Entry) en.nextElement();
      byte raw[] = e.serialize();
      bos.write(raw, 0, e.byteSize());
    }

    try {
      RecordStore rs = RecordStore.openRecordStore(name, true /*created*/);
      // An empty category leaves an empty store rather than a zero-length record; reading it gives
      // an empty vector, not defaults.
      try {
        if( bos.size() > 0 ) {
          rs.addRecord(bos.toByteArray(), 0, bos.size());
        }
      } finally {
        rs.closeRecordStore();
      }
      bos.close();
    } catch (RecordStoreException rse) {
      // On a store failure the form is reset and shown again; the active entry is not saved and
      // the form is not exited.
      EntryForm ef = EntryForm.getCurrent();
      ef.resetForm();
      Lifecycle.display.setCurrent(ef);
      return;
    } catch (IOException ioe) {
      EntryForm ef = EntryForm.getCurrent();
      ef.resetForm();
      Lifecycle.display.setCurrent(ef);
      return;
    }
    // Runs only after the category was written.
    saveActive();

    // trigger an exit from the form:
    EntryForm cf = EntryForm.getCurrent();
    // Leaves the form through the same path as the user's back command.
    cf.commandAction(AppMain.backCommand, cf);
  }

  /**
  * Saves the active entry.
  * Called by saveCategory().
  */
  public void saveActive()
  {
    // Replaces the store so the active entry is always record 1.
    deleteStore(activeName);
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    //save the active entry:
    try {
      // A null active entry throws NullPointerException here, which this method does not catch.
      byte raw[] = AppMain.getInstance().activeEntry.serialize();
      bos.write(raw, 0, AppMain.getInstance().activeEntry.byteSize());

      RecordStore rs = RecordStore.openRecordStore(activeName, true /*created*/);
      try {
        rs.addRecord(bos.toByteArray(), 0, bos.size());
      } finally {
        rs.closeRecordStore();
      }
    } catch (RecordStoreException rse) {
      // Failures are only printed; the active entry may then be missing until the next save.
      System.out.println("rse "+ rse.getMessage());
    }
  }

  /**
  * Loads the list of entries for the given category. Creates sample values if store doesn't exist.
  * @param category The category type (quantity) to look up.
  * @return The list of entries as requested.
  */
  public Vector loadCategory(short category)
  {
    String name = categoryPrefix+String.valueOf(category);
    try {
      RecordStore rs = RecordStore.openRecordStore(name, false /*opening only*/);
      rs.closeRecordStore();
    } catch (RecordStoreNotFoundException rse) {
      // A missing store gives defaults, which are not written to storage here.
      return createDefaults(category);
    } catch (RecordStoreException rse) {
      return createDefaults(category);
    }

    // The open above only checks that the store exists.
    return readRecords(name);
  }

  /**
  * Creates and returns default entries for the given category.
  * @param category The category (quantity) for the defaults.
  * @return Vector of simple conversions.
   */
  public Vector createDefaults(short category)
  {
    Vector defaults = new Vector();
    // Unknown categories give an empty vector.
    switch(category) {
    case 5: // area
        defaults.addElement(new Entry((short) 5, (short) 38, (short) 74,
                                               (short) 37, 0.0929, 0, -1e12, 1e12));
        defaults.addElement(new Entry((short) 5, (short) 114, (short) 74,
                                               (short) 113, 0.83613, 0, -1e12, 1e12));
        defaults.addElement(new Entry((short) 5, (short) 78, (short) 68,
                                               (short) 77, 2.58999, 0, -1e12, 1e12));
        defaults.addElement(new Entry((short) 5, (short) 52, (short) 19,
                                               (short) 51, 6.4516, 0, -1e12, 1e12));
        defaults.addElement(new Entry((short) 5, (short) 49, (short) 77,
                                               (short) 48, 0.00386, 0, -1e12, 1e12));
        defaults.addElement(new Entry((short) 5, (short) 2, (short) 48,
                                               (short) 1, 0.40469, 0, -1e12, 1e12));
        defaults.addElement(new Entry((short) 5, (short) 3, (short) 68,
                                               (short) 1, 0.00405, 0, -1e12, 1e12));
        break;
    case 25:
        defaults.addElement(new Entry((short) 25, (short) 109, (short) 32,
                                               (short) 108, 0.80828, 0, -1e12, 1e12));
        defaults.addElement(new Entry((short) 25, (short) 46, (short) 108,
                                               (short) 44, 1.7936, 0, -1e12, 1e12));
        defaults.addElement(new Entry((short) 25, (short) 15, (short) 108,
                                               (short) 12, 0.79529, 0, -1e12, 1e12));
        defaults.addElement(new Entry((short) 25, (short) 62, (short) 108,
                                               (short) 59, 0.00903, 0, -1e12, 1e12));
        defaults.addElement(new Entry((short) 25, (short) 13, (short) 32,
                                               (short) 12, 0.64276, 0, -1e12, 1e12));
        defaults.addElement(new Entry((short) 25, (short) 14, (short) 44,
                                               (short) 12, 0.43526, 0, -1e12, 1e12));
        defaults.addElement(new Entry((short) 25, (short) 45, (short) 32,
                                               (short) 44, 1.45033, 0, -1e12, 1e12));
        defaults.addElement(new Entry((short) 25, (short) 60, (short) 32,
                                               (short) 59, 0.0073, 0, -1e12, 1e12));
        defaults.addElement(new Entry((short) 25, (short) 61, (short) 44,
                                               (short) 59, 0.00504, 0, -1e12, 1e12));
        defaults.addElement(new Entry((short) 25, (short) 92, (short) 108,
                                               (short) 89, 0.12371, 0, -1e12, 1e12));
        defaults.addElement(new Entry((short) 25, (short) 90, (short) 32,
                                               (short) 89, 0.10562, 0, -1e12, 1e12));
        defaults.addElement(new Entry((short) 25, (short) 91, (short) 59,
                                               (short) 89, 14.688, 0, -1e12, 1e12));
        break;
    case 70: // distance
        defaults.addElement(new Entry((short) 70, (short) 79, (short) 67,
                                               (short) 76, 1.60934, 0, -1e12, 1e12));
        defaults.addElement(new Entry((short) 70, (short) 56, (short) 80,
                                               (short) 50, 25.4, 0, -1e12, 1e12));
        defaults.addElement(new Entry((short) 70, (short) 55, (short) 18,
                                               (short) 50, 2.54, 0, -1e12, 1e12));
        defaults.addElement(new Entry((short) 70, (short) 41, (short) 18,
                                               (short) 36, 30.48, 0, -1e12, 1e12));
        defaults.addElement(new Entry((short) 70, (short) 42, (short) 73,
                                               (short) 36, 0.3048, 0, -1e12, 1e12));
        defaults.addElement(new Entry((short) 70, (short) 117, (short) 73,
                                               (short) 112, 0.9144, 0, -1e12, 1e12));
        defaults.addElement(new Entry((short) 70, (short) 96, (short) 67,
                                               (short) 95, 1.852, 0, -1e12, 1e12));
        break;
    case 102: // temperature
        // Range starts at -459.67 degrees; values below it fall outside the entry's range.
        defaults.addElement(new Entry((short) 102, (short) 43, (short) 10,
                                                   (short) 35, 5/9., -32*5/9., -459.67, 1e12));
        defaults.addElement(new Entry((short) 102, (short) 65, (short) 35,
                                                   (short) 63, 1.8, -459.67, 0, 1e12));
        defaults.addElement(new Entry((short) 102, (short) 64, (short) 10,
                                                   (short) 63, 1, -273.15, 0, 1e12));
        break;
    case 110: // volume
        defaults.addElement(new Entry((short) 110, (short) 54, (short) 20,
                                               (short) 53, 16.3871, 0, -1e12, 1e12));
        defaults.addElement(new Entry((short) 110, (short) 40, (short) 75,
                                               (short) 39, 0.02832, 0, -1e12, 1e12));
        defaults.addElement(new Entry((short) 110, (short) 116, (short) 75,
                                               (short) 115, 0.76455, 0, -1e12, 1e12));
        break;
    case 111: // mass
        defaults.addElement(new Entry((short) 111, (short) 88, (short) 66,
                                               (short) 87, 0.45359, 0, -1e12, 1e12));
        defaults.addElement(new Entry((short) 111, (short) 8, (short) 47,
                                               (short) 7, 0.2, 0, -1e12, 1e12));
        defaults.addElement(new Entry((short) 111, (short) 85, (short) 47,
                                               (short) 84, 28.3495, 0, -1e12, 1e12));
        defaults.addElement(new Entry((short) 111, (short) 107, (short) 47,
                                               (short) 106, 31.1035, 0, -1e12, 1e12));
        defaults.addElement(new Entry((short) 111, (short) 100, (short) 66,
                                               (short) 99, 6.35029, 0, -1e12, 1e12));
        break;
    default:
        break;
    }

    return defaults;
  }
}
