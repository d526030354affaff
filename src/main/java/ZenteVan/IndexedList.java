/*
 * Gives typed access to the inherited items list by casting the element at an index to ListItem.
 */
package ZenteVan;

class IndexedList extends ItemListBase {
   public ListItem getItem(int index) {
      return (ListItem)this.items.get(index);
   }
}
