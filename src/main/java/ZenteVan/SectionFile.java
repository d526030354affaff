package ZenteVan;

import java.util.Vector;

// Several named data sections packed into one file
class SectionFile
{
  // Data
  private Vector<NamedChunks> sections = new Vector<NamedChunks>();
  public int version = 49;

  // Active write
  private AsnBuilder pendingWriter = null;
  private NamedChunks pendingSection = null;


  public SectionFile() { this(49); }

  // Constructor overload - Given a format version
  public SectionFile(int version)
  {
    // Initialize
    this.version = version;
  }


  // Read file
  public void readFrom(AsnReader reader) {

    // Remove existing sections
    this.sections.clear();


    // Read file version
    reader.beginSequence(this.version);


    // Read sections
    while (reader.hasMore()) {

      // Read next section
      NamedChunks section = new NamedChunks();
      // Sections are read until the sequence has no more items; the list was cleared above, so a
      // read replaces the sections rather than adding to them.
      section.readFrom(reader);
      this.sections.add(section);

    } // Each section

    reader.endSequence();
  }


  // Write file
  public void writeTo(AsnBuilder builder) {

    // Write file version
    builder.beginTag(this.version);


    // Write each section
    for (int i = 0; i < sections.size(); i++) {
      NamedChunks section = sections.get(i);
      section.writeTo(builder);
    }

    builder.endTag();
  }



  // Find section by name
  public NamedChunks getSection(String name) {

    // Check each section
    int size = this.sections.size();
    NamedChunks section;

    for (int i = 0; i < size; i++) {

      // Case-sensitive compare section name to name given
      section = this.sections.get(i);

      // The first section with this name wins; commitSection does not stop duplicate names.
      if (section.name.equals(name)) {
        return section;
      }

    } // Each section

    return null;
  }

  public boolean hasSection(String name) {
    return (this.getSection(name) != null);
  }




  // Copy from another file
  public void copyFrom(SectionFile file) {
    // Section objects are shared with the source file, not copied, so a change to a section shows
    // in both.
    this.version = file.version;

    // Remove existing sections
    this.sections.clear();

    // Copy sections from file
    this.sections.addAll(file.sections);
  }



  // Begin write new section
  public AsnBuilder beginSection(String name) {

    // Starting a new section before commit drops the pending one.
    this.pendingSection = new NamedChunks();
    this.pendingSection.name = name;
    this.pendingWriter = new AsnBuilder();

    return this.pendingWriter;
  }


  // Commit active write data
  public void commitSection() {

    // Without a pending section this does nothing; otherwise the writer's bytes become one chunk
    // of the new section.
    if ((this.pendingWriter != null) && (this.pendingSection != null)) {

      // Set section content
      this.pendingSection.chunks.add(this.pendingWriter.getEncoded());

      // Add section to data package
      this.sections.add(this.pendingSection);

      // Discard pending area
      this.pendingWriter = null;
      this.pendingSection = null;
    }

  } // End commit


  // Returns data written to file, in bytes
  public byte[] toBytes() {
    // Sections begun but not committed are left out.
    AsnBuilder builder = new AsnBuilder();
    this.writeTo(builder);
    return builder.getEncoded();
  }

} // End class SectionFile
