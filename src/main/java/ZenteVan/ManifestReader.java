package ZenteVan;

import java.io.IOException;

/**
 * Archive component that reads the META-INF/MANIFEST.MF entry. When a replacement manifest is set,
 * it writes that text in place of the entry during processing.
 */
public class ManifestReader extends ZipArchiveComponent {



    //region Fields

    private byte[] bom;
    private String manifest;

    //endregion

    //region Construction

    public ManifestReader (Object logger, Object providerFactory) {
        super(logger, providerFactory);

        this.initBom();

        // always use UTF-8 encoding
        this.setEncoding("UTF-8");

        // set extractor, if passed to constructor
        if(logger instanceof ExtractorContract)
            this.extractor = (ExtractorContract) logger;
    }


    //endregion

    //region Init

    private void initBom() {

        this.bom = new byte[4];

        this.bom[0] = (byte) 0xfe;
        this.bom[1] = (byte) 0xca;
        this.bom[2] = (byte) 0x00;
        this.bom[3] = (byte) 0x00;
    }


    //endregion

    //region Properties

    /**
     * Manifest contained in the archive
     * @return manifest text
     */
    public String getManifest() { return this.manifest; }



    /**
     * Overwrite manifest in the archive
     * @param manifest new manifest text
     * @throws DriverException
     */
    public void setManifest(String manifest) throws DriverException {

        if(this.state == 2)
            this.raiseError(125, "Component is busy.");

        this.manifest = this.normalizeValue(manifest);
    }

    //endregion

    //region Methods

    @Override
    protected void createEntry () {

        // Entries are always ArchiveEntry, which the casts in readManifest and processEntry rely
        // on.
        this.entries.add(new ArchiveEntry());
    }

    @Override
    public void readManifest() throws DriverException {

        // The base call loads the entries first. The manifest is then taken from the first entry
        // whose path matches, with or without a leading slash, or stays "" when none does.
        super.readManifest();

        // Reset MF
        this.manifest = "";

        // MF inside archive?
        for(int i = 0; i < this.entries.size(); i++) {

            // Upper-casing makes the match case-insensitive, so "meta-inf/manifest.mf" is found
            // too.
            String packageFile = ((ArchiveEntry)this.entries.elementAt(i)).getPath().toUpperCase();

            if(packageFile.equals("META-INF/MANIFEST.MF") || packageFile.equals("/META-INF/MANIFEST.MF")) {
                this.manifest = ((ArchiveEntry)this.entries.elementAt(i)).getContent();
                break;
            }
        }
    }

    @Override
    protected void processEntry (int index) throws DriverException {

        // An empty manifest or passThrough leaves the manifest entry to the base class like any
        // other entry.
        String packageFile = ((ArchiveEntry)this.entries.elementAt(index)).getPath().toUpperCase();


        // write MF?
        if((packageFile.equals("META-INF/MANIFEST.MF") || packageFile.equals("/META-INF/MANIFEST.MF")) &&
                !this.manifest.equals("") && !passThrough) {
            try {
                // write MF to stream
                this.writeEntry(((ArchiveEntry) this.entries.elementAt(index)).getContent(),
                        this.manifest,
                        this.archive.getSource(index),
                        this.archive.getReader(index).getManifest(),
                        index,
                        ((ArchiveEntry)this.entries.elementAt(index)).getAttributes());
            }
            catch (IOException iex) {
                this.handleIOException(iex);
            }
        }
        else {
            // write other files
            super.processEntry(index);
        }
    }

    //endregion

    //region Reset

    /**
     * Clear all data
     */
    @Override
    public void reset() throws DriverException {

       // The base reset runs first. Clearing goes through setManifest, so the busy check and
       // normalizeValue apply. Encoding returns to UTF-8 as in the constructor.
       super.reset();

       // Clear MF
       this.setManifest("");
       this.setEncoding("UTF-8");
    }

    //endregion
}
