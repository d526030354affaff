package ZenteVan;

class SessionAttributeFilter extends BaseFormat {
  public SessionAttributeFilter() {
    // Element setters below write fixed positions; addSelector and addSessionFilter both target
    // element 7.
    setDescriptor(ulongValue(40L));
    setFormatCode(192);
  }

  public void addTagValue(String entity) {
    setElement(stringValue(entity), 0);
  }

  public void addNumericValue(long tag) {
    setElement(encodeLong(tag), 1);
  }

  public void addSelector(String extValue) {
    setElement(buildSelector(extValue), 7);
  }

  public void addSessionFilter(String entity) {
    setElement(buildSessionFilter(entity), 7);
  }

  /// Builds a map with the symbol `selector` as element 0 and `attributeValue` as a described string as element 1.
  private BaseFormat buildSelector(String attributeValue) {
    // The selector value carries its own descriptor, unlike the plain string in the session filter
    // map.
    BaseFormat selector = new BaseFormat();
    selector.setFormatCode(193);
    selector.setElement(symbolValue("selector"), 0);
    BaseFormat selectorValueFmt = stringValue(attributeValue);
    selectorValueFmt.setDescriptor(ulongValue(77567109365764L));
    selector.setElement(selectorValueFmt,1);
    return selector;
  }

  /// Builds a map with the symbol `com.microsoft:session-filter` as element 0 and `sessionFilterProperty` as a string
  /// as element 1.
  private BaseFormat buildSessionFilter(String sessionFilterProperty) {
    BaseFormat sessionFilterSector = new BaseFormat();
    sessionFilterSector.setFormatCode(193);
    sessionFilterSector.setElement(symbolValue("com.microsoft:session-filter"), 0);
    sessionFilterSector.setElement(stringValue(sessionFilterProperty), 1);
    return sessionFilterSector;
  }
}
