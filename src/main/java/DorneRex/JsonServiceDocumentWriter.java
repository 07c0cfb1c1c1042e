/*
 * Writes a service document as JSON, starting the header lazily on the first writeEntry call and
 * then emitting one JSON item per qualifying entry. The shape of both the header and the items is
 * chosen by the protocol version. entryCount places commas only between items, and output is
 * flushed after every call, including skipped entries.
 */
package DorneRex;

public class JsonServiceDocumentWriter extends ServiceDocumentWriter {
   private int entryCount = 0;

   @Override
   public void writeEntry(WriterContext context, EntityEntry entry) throws DatabaseException {
      if (!this.headerWritten) {
         this.begin(context);
      }

      // Skips null entries, entries without a name and entries whose kind is FunctionImport, but
      // the flush below still runs for them.
      if (entry != null && !StringUtil.isNullOrEmpty(entry.getAttribute("odata:name")) && !TextUtils.isEqual(entry.getAttribute("odata:kind"), "FunctionImport")) {
         if (this.entryCount > 0) {
            this.output.append(",");
         }

         // Above 3.0 each item carries name, kind and url; above 2.0 it carries name and url;
         // otherwise it is just the URL-encoded name as a bare string. A version of exactly 3.0
         // takes the middle branch.
         if (this.version > 3.0D) {
            this.output.append("{\"name\":\"" + JsonEscaper.escape(entry.getAttribute("odata:name")) + "\",\"kind\":\"" + JsonEscaper.escape(entry.getAttribute("odata:kind")) + "\",\"url\":\"" + JsonEscaper.escape(StringUtil.encodeUrl(entry.getAttribute("odata:name"))) + "\"}");
         } else if (this.version > 2.0D) {
            this.output.append("{\"name\":\"" + JsonEscaper.escape(entry.getAttribute("odata:name")) + "\",\"url\":\"" + JsonEscaper.escape(StringUtil.encodeUrl(entry.getAttribute("odata:name"))) + "\"}");
         } else {
            this.output.append("\"").append(JsonEscaper.escape(StringUtil.encodeUrl(entry.getAttribute("odata:name")))).append("\"");
         }

         ++this.entryCount;
      }

      this.flush(context);
   }

   @Override
   protected boolean isJsonFormat() {
      return true;
   }

   @Override
   protected String getContentType(WriterContext context) {
      return "application/json;charset=utf-8";
   }

   @Override
   protected void writeHeader(String baseUrl) {
      // Version 4.0 and above use the @odata.context key, versions above 2.0 use odata.metadata,
      // and older versions use the d/EntitySets wrapper with CRLF line breaks.
      if (this.version >= 4.0D) {
         this.output.append("{\"@odata.context\":\"" + this.serviceRoot + "$metadata\",\"value\":[");
      } else if (this.version > 2.0D) {
         this.output.append("{\"odata.metadata\":\"" + this.serviceRoot + "$metadata\",\"value\":[");
      } else {
         this.output.append("{\r\n");
         this.output.append("\"d\" : {\r\n");
         this.output.append("\"EntitySets\" : [\r\n");
      }

   }
}
