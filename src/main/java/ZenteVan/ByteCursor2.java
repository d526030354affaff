package ZenteVan;

class ByteCursor2
{
  byte[] data;
  int position = 0;
}
