/*
 * Checks MainActivity's share, pick, camera and image-compression paths under Robolectric. Each
 * channel test starts the activity through Reply and calls a channel method. It reads the activity
 * that the call started, feeds the answer back with receiveResult, and then waits for the reply.
 * The compressImage tests call the static method directly on images that image() writes, and they
 * measure the output with bounds().
 */
package com.evlavex.compras;

import static com.evlavex.compras.Reply.call;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/**
 * Native graphics makes Bitmap encoding and BitmapFactory decoding work on real pixels, which the
 * size and orientation checks need.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FilesTest {
    /**
     * Every test writes its images into the application's cache folder.
     */
    private final File dir = RuntimeEnvironment.getApplication().getCacheDir();

    /** Writes a width x height image, as JPEG with the EXIF orientation given or else as PNG. */
    private File image(String name, int width, int height, int orientation) throws Exception {
        // Orientation 0 gives a PNG with no EXIF. Orientation 1 gives a JPEG without an
        // orientation tag, and 2 and up give a tagged JPEG. For example, image("foto.jpg", 40, 20,
        // 6) stores a 40 x 20 JPEG tagged 6, which EXIF defines as needing a 90-degree clockwise
        // turn to stand upright.
        File file = new File(this.dir, name);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(orientation == 0 ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Orientation 1 is the EXIF default for upright, so only larger values need the tag to be
        // written.
        if (orientation > 1) {
            ExifInterface exif = new ExifInterface(file.getPath());
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
            exif.saveAttributes();
        }
        return file;
    }

    private static BitmapFactory.Options bounds(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the width and height are read into outWidth and outHeight; no pixels are allocated
        // and decodeFile returns null.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        return options;
    }

    private static Intent chosen(Intent chooser) {
        // Fails unless the started intent is a chooser, then unwraps the intent that the chooser
        // offers.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void shareTextOpensAChooserWithTheTrimmedText() throws Exception {
        MainActivity activity = Reply.start();
        // The surrounding spaces must be trimmed before the text reaches the send intent.
        assertEquals(Boolean.TRUE, call(activity, activity.nativeShareChannel, "shareText", "text", "  hola  ").value);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals("Compartir", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chosen(chooser);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("hola", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void sharePdfSharesTheDecodedFileThroughTheFileProvider() throws Exception {
        MainActivity activity = Reply.start();
        // The file name "a b/c.pdf" has both its space and its slash replaced, so it is saved as
        // a_b_c.pdf directly inside acme_share.
        Reply shared = call(activity, activity.nativeShareChannel, "sharePdf",
                "filename", "a b/c.pdf", "base64", "JVBERi0xLjQ=", "text", "Pedido");
        assertEquals(Boolean.TRUE, shared.value);
        File file = new File(activity.getCacheDir(), "acme_share/a_b_c.pdf");
        assertEquals("%PDF-1.4", new String(Files.readAllBytes(file.toPath())));
        Intent send = chosen(shadowOf(activity).getNextStartedActivity());
        // The stream is shared through the app's file provider, whose "cache" root stands for
        // getCacheDir.
        assertEquals(Uri.parse("content://com.evlavex.compras.fileprovider/cache/acme_share/a_b_c.pdf"),
                send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("Pedido", send.getStringExtra(Intent.EXTRA_TEXT));

        // A blank base64 payload is refused with SHARE_PDF_ERROR.
        assertEquals("SHARE_PDF_ERROR", call(activity, activity.nativeShareChannel, "sharePdf", "base64", " ").errorCode);
    }

    @Test
    public void pickDocumentCopiesThePickedFileIntoTheCache() throws Exception {
        Robolectric.setupContentProvider(DocumentsApp.class, DocumentsApp.AUTHORITY);
        MainActivity activity = Reply.start();
        File picked = new File(Files.createTempDirectory("picker").toFile(), "mi factura.pdf");
        Files.write(picked.toPath(), "%PDF".getBytes());

        Reply pick = call(activity, activity.fileChannel, "pickDocument");
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1201, chooser.requestCode);
        assertEquals(Intent.ACTION_GET_CONTENT, chosen(chooser.intent).getAction());
        // While a pick is still pending, another file call is refused with FILE_IN_PROGRESS.
        assertEquals("FILE_IN_PROGRESS", call(activity, activity.fileChannel, "capturePhoto").errorCode);
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(DocumentsApp.uriOf(picked)));
        // The reply map carries name, mime and path. Here "mi factura.pdf" comes back as
        // "mi_factura.pdf", and the mime is the one that DocumentsApp guessed from the extension.
        Map<?, ?> answer = (Map<?, ?>) pick.await().value;
        assertEquals("mi_factura.pdf", answer.get("name"));
        assertEquals("application/pdf", answer.get("mime"));
        assertEquals("%PDF", new String(Files.readAllBytes(new File((String) answer.get("path")).toPath())));

        Reply photo = call(activity, activity.fileChannel, "pickDocument");
        // A JPEG tagged 6 is re-encoded by compressImage, so the reply names foto_ocr.jpg with
        // image/jpeg.
        File rotated = image("foto.jpg", 40, 20, 6);
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(DocumentsApp.uriOf(rotated)));
        assertEquals("image/jpeg", ((Map<?, ?>) photo.await().value).get("mime"));
        assertEquals("foto_ocr.jpg", ((Map<?, ?>) photo.value).get("name"));

        Reply cancelled = call(activity, activity.fileChannel, "pickDocument");
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
        // A cancelled pick is answered at once with null, without waiting for a worker.
        assertTrue(cancelled.answered);
        assertNull(cancelled.value);

        Reply unreadable = call(activity, activity.fileChannel, "pickDocument");
        // This URI points at a file that does not exist, so the provider's openFile fails and the
        // reply is the PICK_FILE_ERROR error.
        Uri missing = DocumentsApp.uriOf(new File(picked.getParent(), "missing.pdf"));
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(missing));
        assertEquals("PICK_FILE_ERROR", unreadable.await().errorCode);
    }

    @Test
    public void capturePhotoAnswersTheCameraFile() throws Exception {
        // The camera permission is granted before the start, so capturePhoto opens the camera
        // instead of asking for the permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MainActivity activity = Reply.start();
        Reply capture = call(activity, activity.fileChannel, "capturePhoto");
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1202, camera.requestCode);
        assertEquals("android.media.action.IMAGE_CAPTURE", camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra("output");
        assertEquals("com.evlavex.compras.fileprovider", output.getAuthority());
        // This writes what the camera would. A 40 x 30 upright JPEG is small enough to be left
        // alone, so the reply's file must hold the very same bytes.
        byte[] photo = Files.readAllBytes(image("camera.jpg", 40, 30, 1).toPath());
        try (OutputStream out = activity.getContentResolver().openOutputStream(output)) {
            out.write(photo);
        }
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
        Map<?, ?> answer = (Map<?, ?>) capture.await().value;
        assertEquals("image/jpeg", answer.get("mime"));
        assertArrayEquals(photo, Files.readAllBytes(new File((String) answer.get("path")).toPath()));

        // In this round nothing is written to the new output URI, and the reply is null instead of
        // a file.
        Reply empty = call(activity, activity.fileChannel, "capturePhoto");
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertTrue(empty.await().answered);
        assertNull(empty.value);
    }

    @Test
    public void compressImageTurnsTheImageUprightAndDeletesTheSource() throws Exception {
        // A 40 x 20 image tagged 6 turns upright to 20 x 40 under a name with _ocr added, and the
        // tagged source is removed.
        File source = image("turned.jpg", 40, 20, 6);
        File upright = MainActivity.compressImage(source, "image/jpeg");
        assertEquals("turned_ocr.jpg", upright.getName());
        assertEquals(20, bounds(upright).outWidth);
        assertEquals(40, bounds(upright).outHeight);
        assertFalse(source.exists());
    }

    @Test
    public void compressImageBringsTheLongerSideTo3000() throws Exception {
        // With a longer side of 4000 the scale is 3000 / 4000 = 0.75, so 4000 x 1000 becomes 3000
        // x 750.
        File large = MainActivity.compressImage(image("wide.png", 4000, 1000, 0), "image/png");
        assertEquals(3000, bounds(large).outWidth);
        assertEquals(750, bounds(large).outHeight);
    }

    @Test
    public void compressImageLeavesASmallUprightImage() throws Exception {
        File small = image("small.png", 30, 20, 0);
        // With no turn and no size change, the very same File object comes back and the source
        // stays on disk.
        assertSame(small, MainActivity.compressImage(small, "image/png"));
        assertTrue(small.exists());
    }
}
