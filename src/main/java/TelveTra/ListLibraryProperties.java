/*
 * Holds the settings and results for listing lists and libraries, and exposes them as named
 * properties through getProperty, which reads or writes depending on aGet.isGet(). The only values
 * it stores on a write are LibraryName, RawEntry, IncludeHidden, ColumnHidden, StoreListsList and
 * StoreLibraryList. The counts, regional values and per-list and per-library values are read-only
 * here, and a write to them is ignored and returns "". Indexed reads give "" for an out-of-range
 * index, and the ListFields.* reads parse a column's schema XML on every call. reset returns the
 * other fields to their defaults but leaves libraryName as it was.
 */
package TelveTra;

import java.util.Vector;

public class ListLibraryProperties
        extends BaseListProperties {
   private XmlBuffer rawEntry = new XmlBuffer();
   private XmlBuffer libraryName = new XmlBuffer();

   private boolean includeHidden;
   /**
    * These fields are public and are only read inside this class, so their values are set from
    * outside; reset puts them back to 0.
    */
   public int listItemCount;
   public int listRegionalLanguage;
   public int listRegionalLocale;
   public int listRegionalCalendarType;
   public int listRegionalTimeZone;
   public int listRegionalSortOrder;
   /**
    * Holds ListColumn objects, which ColumnHidden and the ListFields.* properties look up by
    * position.
    */
   private Vector columns = new Vector();
   private boolean storeListsList;
   /**
    * The per-list value lists are indexed separately: ListsCount reports the size of listsIds
    * only, and each other property checks its own list's size before reading.
    */
   private PropertyValueList listsIds = new PropertyValueList();
   private PropertyValueList listsListTypes = new PropertyValueList();
   private PropertyValueList listsListBaseTypes = new PropertyValueList();
   private PropertyValueList listsTitles = new PropertyValueList();
   private PropertyValueList listsDescriptions = new PropertyValueList();
   private PropertyValueList listsCreated = new PropertyValueList();
   private PropertyValueList listsModified = new PropertyValueList();
   private PropertyValueList listsItemCounts = new PropertyValueList();

   private PropertyValueList listsViewUrls = new PropertyValueList();
   private boolean storeLibraryList;
   /**
    * As with the per-list values, LibraryCount reports only libraryTitles' size, and each library
    * property checks the bounds of its own list.
    */
   private PropertyValueList libraryTitles = new PropertyValueList();
   private PropertyValueList libraryDescriptions = new PropertyValueList();
   private PropertyValueList libraryCreated = new PropertyValueList();
   private PropertyValueList libraryModified = new PropertyValueList();
   private PropertyValueList libraryItemCounts = new PropertyValueList();

   @Override
   public void reset() {
      // The base class is reset first, then this class clears its own state.
      super.reset();
      includeHidden = false;

      listItemCount = 0;
      listRegionalLanguage = 0;
      listRegionalLocale = 0;
      listRegionalCalendarType = 0;
      listRegionalTimeZone = 0;
      listRegionalSortOrder = 0;

      rawEntry.setText("");
      columns.clear();
      storeListsList = false;
      listsIds.clear();
      listsListTypes.clear();
      listsListBaseTypes.clear();
      listsTitles.clear();
      listsDescriptions.clear();
      listsCreated.clear();
      listsModified.clear();
      listsItemCounts.clear();
      listsViewUrls.clear();
      storeLibraryList = false;
      libraryTitles.clear();
      libraryDescriptions.clear();
      libraryCreated.clear();
      libraryModified.clear();
      libraryItemCounts.clear();
   }

   // Looks up the value of the named property in the column's customization XML.
   private void readListField(final ListColumn column, final String wantedName, final XmlBuffer result) {
      // The column's schema XML is parsed anew on each call, in strict mode, which is set before
      // load.
      XmlDocument curEntry = new XmlDocument(null, this);
      final XmlBuffer xpathBuffer = new XmlBuffer();
      xpathBuffer.setText("/Field/Customization/ArrayOfProperty");

      curEntry.setStrict(true);
      curEntry.load(column.getSchemaXml());

      boolean isFound = curEntry.exists(xpathBuffer.getText());

      // With no customization property array the result is cleared; when the array exists but no
      // name matches, result is left untouched, which is why each caller passes in a new buffer.
      if (!isFound) {
         result.clear();
         return;
      }

      curEntry.select(xpathBuffer.getText());

      int propertiesCount = curEntry.getChildCount();
      xpathBuffer.append("/Property");

      int propSize = xpathBuffer.length();
      // The scan starts at 1 and runs through propertiesCount, matching the 1-based XPath indexes.
      // For example, with 3 children [1], [2] and [3] are looked at.
      int i = 1;
      for (; i <= propertiesCount; i++) {
         // The buffer is cut back to the saved length before each index is appended, so i = 2
         // gives "/Field/Customization/ArrayOfProperty/Property[2]/Name" rather than indexes
         // piling up.
         xpathBuffer.setLength(propSize);
         xpathBuffer.append("[");
         xpathBuffer.appendInt(i);
         xpathBuffer.append("]");
         xpathBuffer.append("/Name");

         curEntry.select(xpathBuffer.getText());

         final String name = curEntry.getValue("XContents");
         final int compareResult = compareNames(name, wantedName);

         // The first name that compares equal stops the scan, so if a name appears twice the lower
         // index wins.
         if (compareResult == 0) {
            break;
         }
      }

      // i is still at most propertiesCount only when the loop left through break, meaning a name
      // matched.
      if (i <= propertiesCount) {
         // The matched index is reused to read the sibling Value element, for example
         // Property[2]/Value.
         xpathBuffer.setLength(propSize);
         xpathBuffer.append("[");
         xpathBuffer.appendInt(i);
         xpathBuffer.append("]");
         xpathBuffer.append("/Value");

         curEntry.select(xpathBuffer.getText());
         result.setText(curEntry.getValue("XContents"));
      }
   }

   @Override
   protected String getProperty(OptionKey aGet) throws ProcessingException {
      // Write branches never set result, so a write returns this empty string unless the base
      // class handles the name.
      String result = "";

      if (aGet.matches("LibraryName")) {
         if (aGet.isGet()) {
            result = libraryName.getText();
         } else {
            libraryName.setText(aGet.getString());
         }
      } else if (aGet.matches("RawEntry")) {
         if (aGet.isGet()) {
            result = rawEntry.getText();
         } else {
            rawEntry.setText(aGet.getString());
         }
      } else if (aGet.matches("IncludeHidden")) {
         if (aGet.isGet()) {
            // Booleans are returned as the text "true" or "false" through string concatenation.
            result = "" + includeHidden;
         } else {
            includeHidden = aGet.getBoolean();
         }
      } else if (aGet.matches("ColumnHidden")) {
         final int index = aGet.getIndex();

         // Bounds are checked against columns, so an empty column list makes every index out of
         // range.
         if (index >= 0 && index < columns.size()) {
            final ListColumn column = (ListColumn) columns.get(index);
            if (aGet.isGet()) {
               result = "" + column.isHidden();
            } else {
               column.setHidden(aGet.getBoolean());
            }
         } else {
            if (aGet.isGet()) {
               result = "";
            } else {
               // An out-of-range read quietly gives "", but an out-of-range write fails with
               // PropertyException 912.
               throw new PropertyException(912, "Index out of bounds.");
            }
         }
      } else if (aGet.matches("ListFields.SspId")) {
         // Only reads are handled; a write to this name does nothing and returns "".
         if (aGet.isGet()) {
            final int index = aGet.getIndex();

            if (index >= 0 && index < columns.size()) {
               final ListColumn column = (ListColumn) columns.get(index);
               final XmlBuffer sspId = new XmlBuffer();

               readListField(column, "SspId", sspId);
               result = sspId.getText();
            } else {
               result = "";
            }
         }
      } else if (aGet.matches("ListFields.TermSetId")) {
         if (aGet.isGet()) {
            final int index = aGet.getIndex();

            if (index >= 0 && index < columns.size()) {
               final ListColumn column = (ListColumn) columns.get(index);
               final XmlBuffer termSetId = new XmlBuffer();

               readListField(column, "TermSetId", termSetId);
               result = termSetId.getText();
            } else {
               result = "";
            }
         }
      } else if (aGet.matches("ListFields.AnchorId")) {
         // Unlike SspId and TermSetId, this branch runs the lookup whether or not isGet is set,
         // and it never stores a written value.
         final int index = aGet.getIndex();

         if (index >= 0 && index < columns.size()) {
            final ListColumn column = (ListColumn) columns.get(index);
            final XmlBuffer anchorId = new XmlBuffer();

            readListField(column, "AnchorId", anchorId);
            result = anchorId.getText();
         } else {
            result = "";
         }
      } else if (aGet.matches("ListItemCount")) {
         // Read-only: a write leaves listItemCount unchanged.
         if (aGet.isGet()) {
            result = "" + listItemCount;
         }
      } else if (aGet.matches("ListRegionalLanguage")) {
         if (aGet.isGet()) {
            result = "" + listRegionalLanguage;
         }
      } else if (aGet.matches("ListRegionalLocale")) {
         if (aGet.isGet()) {
            result = "" + listRegionalLocale;
         }
      } else if (aGet.matches("ListRegionalCalendarType")) {
         if (aGet.isGet()) {
            result = "" + listRegionalCalendarType;
         }
      } else if (aGet.matches("ListRegionalTimeZone")) {
         if (aGet.isGet()) {
            result = "" + listRegionalTimeZone;
         }
      } else if (aGet.matches("ListRegionalSortOrder")) {
         if (aGet.isGet()) {
            result = "" + listRegionalSortOrder;
         }
      } else if (aGet.matches("StoreListsList")) {
         if (aGet.isGet()) {
            result = "" + storeListsList;
         } else {
            storeListsList = aGet.getBoolean();
         }
      } else if (aGet.matches("ListsCount")) {
         if (aGet.isGet()) {
            // The list count comes from listsIds alone, not from the other per-list lists.
            result = "" + listsIds.size();
         }
      } else if (aGet.matches("ListsId")) {
         if (aGet.isGet()) {
            final int index = aGet.getIndex();

            if (index >= 0 && index < listsIds.size()) {
               result = listsIds.getString(index);
            } else {
               result = "";
            }
         }
      } else if (aGet.matches("ListsListType")) {
         if (aGet.isGet()) {
            final int index = aGet.getIndex();

            if (index >= 0 && index < listsListTypes.size()) {
               // Numeric entries are read with getNumber and turned into text by concatenation.
               result = "" + listsListTypes.getNumber(index);
            } else {
               result = "";
            }
         }
      } else if (aGet.matches("ListsListBaseType")) {
         if (aGet.isGet()) {
            final int index = aGet.getIndex();

            if (index >= 0 && index < listsListBaseTypes.size()) {
               result = "" + listsListBaseTypes.getNumber(index);
            } else {
               result = "";
            }
         }
      } else if (aGet.matches("ListsTitle")) {
         if (aGet.isGet()) {
            final int index = aGet.getIndex();

            if (index >= 0 && index < listsTitles.size()) {
               result = listsTitles.getString(index);
            } else {
               result = "";
            }
         }
      } else if (aGet.matches("ListsDescription")) {
         if (aGet.isGet()) {
            final int index = aGet.getIndex();

            if (index >= 0 && index < listsDescriptions.size()) {
               result = listsDescriptions.getString(index);
            } else {
               result = "";
            }
         }
      } else if (aGet.matches("ListsCreated")) {
         if (aGet.isGet()) {
            final int index = aGet.getIndex();

            if (index >= 0 && index < listsCreated.size()) {
               result = listsCreated.getString(index);
            } else {
               result = "";
            }
         }
      } else if (aGet.matches("ListsModified")) {
         if (aGet.isGet()) {
            final int index = aGet.getIndex();

            if (index >= 0 && index < listsModified.size()) {
               result = listsModified.getString(index);
            } else {
               result = "";
            }
         }
      } else if (aGet.matches("ListsItemCount")) {
         if (aGet.isGet()) {
            final int index = aGet.getIndex();

            if (index >= 0 && index < listsItemCounts.size()) {
               result = "" + listsItemCounts.getNumber(index);
            } else {
               result = "";
            }
         }
      } else if (aGet.matches("ListsViewURL")) {
         if (aGet.isGet()) {
            final int index = aGet.getIndex();

            if (index >= 0 && index < listsViewUrls.size()) {
               result = listsViewUrls.getString(index);
            } else {
               result = "";
            }
         }
      } else if (aGet.matches("StoreLibraryList")) {
         if (aGet.isGet()) {
            result = "" + storeLibraryList;
         } else {
            storeLibraryList = aGet.getBoolean();
         }
      } else if (aGet.matches("LibraryCount")) {
         if (aGet.isGet()) {
            // The library count comes from libraryTitles alone.
            result = "" + libraryTitles.size();
         }
      } else if (aGet.matches("LibraryTitle")) {
         if (aGet.isGet()) {
            final int index = aGet.getIndex();

            if (index >= 0 && index < libraryTitles.size()) {
               result = libraryTitles.getString(index);
            } else {
               result = "";
            }
         }
      } else if (aGet.matches("LibraryDescription")) {
         if (aGet.isGet()) {
            final int index = aGet.getIndex();

            if (index >= 0 && index < libraryDescriptions.size()) {
               result = libraryDescriptions.getString(index);
            } else {
               result = "";
            }
         }
      } else if (aGet.matches("LibraryCreated")) {
         if (aGet.isGet()) {
            final int index = aGet.getIndex();

            if (index >= 0 && index < libraryCreated.size()) {
               result = libraryCreated.getString(index);
            } else {
               result = "";
            }
         }
      } else if (aGet.matches("LibraryModified")) {
         if (aGet.isGet()) {
            final int index = aGet.getIndex();

            if (index >= 0 && index < libraryModified.size()) {
               result = libraryModified.getString(index);
            } else {
               result = "";
            }
         }
      } else if (aGet.matches("LibraryItemCount")) {
         if (aGet.isGet()) {
            final int index = aGet.getIndex();

            if (index >= 0 && index < libraryItemCounts.size()) {
               result = "" + libraryItemCounts.getNumber(index);
            } else {
               result = "";
            }
         }
      } else {
         // Any name not matched above goes to the base class, which handles both the read and the
         // write.
         result = super.getProperty(aGet);
      }

      return result;
   }
}
