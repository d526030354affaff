package ZenteVan;

class IndexedList extends BaseList {
   public ListItem getItem(int index) {
      return (ListItem)this.items.get(index);
   }
}
