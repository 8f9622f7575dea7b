// Stand-in for androidx.documentfile.provider.DocumentFile (AndroidX documentfile, an AAR): a file or
// folder reached through a storage-access tree Uri (handed on to the framework DocumentsContract and
// ContentResolver) or, for a file:// tree Uri, through java.io.File.
package androidx.documentfile.provider;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public abstract class DocumentFile {
    DocumentFile() {
    }

    public static DocumentFile fromTreeUri(Context context, Uri treeUri) {
        if (ContentResolver.SCHEME_FILE.equals(treeUri.getScheme())) {
            return new RawDocumentFile(new File(treeUri.getPath()));
        }
        String documentId = DocumentsContract.getTreeDocumentId(treeUri);
        if (DocumentsContract.isDocumentUri(context, treeUri)) {
            documentId = DocumentsContract.getDocumentId(treeUri);
        }
        return new TreeDocumentFile(context, DocumentsContract.buildDocumentUriUsingTree(treeUri, documentId));
    }

    public abstract DocumentFile createFile(String mimeType, String displayName);

    public abstract DocumentFile createDirectory(String displayName);

    public abstract Uri getUri();

    public abstract String getName();

    public abstract boolean canWrite();

    public abstract boolean delete();

    public abstract boolean exists();

    public abstract boolean renameTo(String displayName);

    public abstract DocumentFile[] listFiles();

    public DocumentFile findFile(String displayName) {
        for (DocumentFile doc : listFiles()) {
            if (displayName.equals(doc.getName())) {
                return doc;
            }
        }
        return null;
    }

    private static final class RawDocumentFile extends DocumentFile {
        private File file;

        RawDocumentFile(File file) {
            this.file = file;
        }

        @Override
        public DocumentFile createFile(String mimeType, String displayName) {
            String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
            if (extension != null) {
                displayName += "." + extension;
            }
            File target = new File(file, displayName);
            try {
                target.createNewFile();
                return new RawDocumentFile(target);
            } catch (IOException e) {
                return null;
            }
        }

        @Override
        public DocumentFile createDirectory(String displayName) {
            File target = new File(file, displayName);
            return target.isDirectory() || target.mkdir() ? new RawDocumentFile(target) : null;
        }

        @Override
        public Uri getUri() {
            return Uri.fromFile(file);
        }

        @Override
        public String getName() {
            return file.getName();
        }

        @Override
        public boolean canWrite() {
            return file.canWrite();
        }

        @Override
        public boolean delete() {
            deleteContents(file);
            return file.delete();
        }

        private static void deleteContents(File dir) {
            File[] children = dir.listFiles();
            if (children != null) {
                for (File child : children) {
                    if (child.isDirectory()) {
                        deleteContents(child);
                    }
                    child.delete();
                }
            }
        }

        @Override
        public boolean exists() {
            return file.exists();
        }

        @Override
        public boolean renameTo(String displayName) {
            File target = new File(file.getParentFile(), displayName);
            if (file.renameTo(target)) {
                file = target;
                return true;
            }
            return false;
        }

        @Override
        public DocumentFile[] listFiles() {
            List<DocumentFile> result = new ArrayList<>();
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    result.add(new RawDocumentFile(child));
                }
            }
            return result.toArray(new DocumentFile[0]);
        }
    }

    private static final class TreeDocumentFile extends DocumentFile {
        private final Context context;
        private Uri uri;

        TreeDocumentFile(Context context, Uri uri) {
            this.context = context;
            this.uri = uri;
        }

        private String queryString(String column) {
            try (Cursor c = context.getContentResolver().query(uri, new String[]{column}, null, null, null)) {
                if (c != null && c.moveToFirst() && !c.isNull(0)) {
                    return c.getString(0);
                }
            } catch (Exception e) {
                // a missing document or provider reads as no value
            }
            return null;
        }

        private long queryLong(String column) {
            try (Cursor c = context.getContentResolver().query(uri, new String[]{column}, null, null, null)) {
                if (c != null && c.moveToFirst() && !c.isNull(0)) {
                    return c.getLong(0);
                }
            } catch (Exception e) {
                // a missing document or provider reads as no value
            }
            return 0;
        }

        private DocumentFile create(String mimeType, String displayName) {
            try {
                Uri created = DocumentsContract.createDocument(context.getContentResolver(), uri, mimeType, displayName);
                return created == null ? null : new TreeDocumentFile(context, created);
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        public DocumentFile createFile(String mimeType, String displayName) {
            return create(mimeType, displayName);
        }

        @Override
        public DocumentFile createDirectory(String displayName) {
            return create(DocumentsContract.Document.MIME_TYPE_DIR, displayName);
        }

        @Override
        public Uri getUri() {
            return uri;
        }

        @Override
        public String getName() {
            return queryString(DocumentsContract.Document.COLUMN_DISPLAY_NAME);
        }

        @Override
        public boolean canWrite() {
            if (context.checkCallingOrSelfUriPermission(uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                    != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
            String type = queryString(DocumentsContract.Document.COLUMN_MIME_TYPE);
            if (TextUtils.isEmpty(type)) {
                return false;
            }
            long flags = queryLong(DocumentsContract.Document.COLUMN_FLAGS);
            if ((flags & DocumentsContract.Document.FLAG_SUPPORTS_DELETE) != 0) {
                return true;
            }
            // A folder whose flags lack FLAG_DIR_SUPPORTS_CREATE reads as not writable here even
            // with FLAG_SUPPORTS_WRITE set; AndroidX then falls through to the FLAG_SUPPORTS_WRITE
            // test and reports it writable.
            if (DocumentsContract.Document.MIME_TYPE_DIR.equals(type)) {
                return (flags & DocumentsContract.Document.FLAG_DIR_SUPPORTS_CREATE) != 0;
            }
            return (flags & DocumentsContract.Document.FLAG_SUPPORTS_WRITE) != 0;
        }

        @Override
        public boolean delete() {
            try {
                return DocumentsContract.deleteDocument(context.getContentResolver(), uri);
            } catch (Exception e) {
                return false;
            }
        }

        @Override
        public boolean exists() {
            try (Cursor c = context.getContentResolver().query(uri,
                    new String[]{DocumentsContract.Document.COLUMN_DOCUMENT_ID}, null, null, null)) {
                return c != null && c.getCount() > 0;
            } catch (Exception e) {
                return false;
            }
        }

        @Override
        public boolean renameTo(String displayName) {
            try {
                Uri result = DocumentsContract.renameDocument(context.getContentResolver(), uri, displayName);
                if (result != null) {
                    uri = result;
                    return true;
                }
            } catch (Exception e) {
                // reported as false below
            }
            return false;
        }

        @Override
        public DocumentFile[] listFiles() {
            List<DocumentFile> result = new ArrayList<>();
            Uri children = DocumentsContract.buildChildDocumentsUriUsingTree(uri, DocumentsContract.getDocumentId(uri));
            try (Cursor c = context.getContentResolver().query(children,
                    new String[]{DocumentsContract.Document.COLUMN_DOCUMENT_ID}, null, null, null)) {
                while (c != null && c.moveToNext()) {
                    result.add(new TreeDocumentFile(context,
                            DocumentsContract.buildDocumentUriUsingTree(uri, c.getString(0))));
                }
            } catch (Exception e) {
                // an unreadable folder lists as empty
            }
            return result.toArray(new DocumentFile[0]);
        }
    }
}
