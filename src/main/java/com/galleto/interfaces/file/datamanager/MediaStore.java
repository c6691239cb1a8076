/*
 * Fetches media bytes from an S3 bucket and offers them as raw bytes, a file on disk, an image or
 * a scaled image. Every S3 access builds a new client from the AwsS3Credentials singleton and
 * addresses the object by identity, uuid and extension. getMediaContent keeps fetched bytes in a
 * per-instance map keyed by uuid. Because download, getAsImage and getAsScaledImage all go through
 * it, each uuid is fetched from S3 at most once while the singleton lives.
 */
package com.galleto.interfaces.file.datamanager;

import com.galleto.interfaces.file.dto.AwsS3Credentials;
import com.galleto.interfaces.file.dto.Media;
import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonServiceException;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.S3Object;
import com.amazonaws.services.s3.model.S3ObjectInputStream;
import com.amazonaws.util.IOUtils;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import net.coobird.thumbnailator.Thumbnails;
import net.coobird.thumbnailator.resizers.configurations.AlphaInterpolation;

public class MediaStore {
    /**
     * Cache of object contents keyed by media uuid; no entry is ever removed.
     */
    private Map<String, byte[]> mediaContent = new HashMap<>();

    private static volatile MediaStore instance = null;

    private MediaStore() {}

    public static MediaStore getInstance() {
        if (instance == null) {
            synchronized (MediaStore.class) {
                //DCL
                if (instance == null) {
                    instance = new MediaStore();
                }
            }
        }
        return instance;
    }

    /**
     * Example: identity acct, uuid u1 and extension .png give acct/u1.png; the extension is
     * appended straight after the uuid with no separator added.
     */
    private static String getAwsS3ObjectKey(String identity, Media media)
    {
        return identity + "/" +
                media.getUuid() + media.getFileExtension();
    }

    public static URL getS3Url(Media media)
    {
        AwsS3Credentials credentials = AwsS3Credentials.getInstance();
        String mediaObjectKey = getAwsS3ObjectKey(credentials.getIdentity(), media);
        AmazonS3 s3Client = new AmazonS3Client(credentials.getBasicSessionCredentials());
        // The presigned link expires 24 hours after this call, measured from the local clock and
        // converted through Timestamp, which is a Date.
        return s3Client.generatePresignedUrl(credentials.getBucket(), mediaObjectKey,
                Timestamp.valueOf(LocalDateTime.now().plusHours(24)));
    }

    private byte[] getS3MediaContent(Media media) {
        byte[] content = null;
        S3Object s3Object = null;
        S3ObjectInputStream inputStream = null;

        // Makes at most two attempts. A service error ends the loop at once. A client error
        // reloads credentials before the retry, and an IOException while reading retries without
        // reloading. When every attempt fails, content stays null and null is returned.
        boolean done = false;
        int retryCount = 0;
        while (!done) {
            try {
                AwsS3Credentials credentials = AwsS3Credentials.getInstance();
                String mediaObjectKey = getAwsS3ObjectKey(credentials.getIdentity(), media);
                AmazonS3 s3Client = new AmazonS3Client(credentials.getBasicSessionCredentials());
                s3Object = s3Client.getObject(credentials.getBucket(), mediaObjectKey);
                inputStream = s3Object.getObjectContent();
                content = IOUtils.toByteArray(inputStream);
                done = true;
            } catch (AmazonServiceException ase) {
                System.err.println("AmazonServiceException !!!");
                ase.printStackTrace();
                done = true;
            } catch (AmazonClientException ace) {
                System.err.println("AmazonClientException !!!");
                ace.printStackTrace();

                AwsS3Credentials.getInstance().loadCredentials();
                // retryCount reaches 2 on the second failure, which stops the loop.
                if (++retryCount > 1) {
                    //retry failed
                    done = true;
                }
            } catch (IOException e) {
                e.printStackTrace();
                if (++retryCount > 1) {
                    //retry failed
                    done = true;
                }
            } finally {
                // Runs after each attempt, closing the stream and the object whether or not the
                // read succeeded.
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (s3Object != null) {
                    try {
                        s3Object.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return content;
    }

    public byte[] getMediaContent(Media media)
    {
        // A null media returns null without touching the cache.
        if (media != null)
        {
            // Keyed by uuid alone, so two Media objects with the same uuid share one entry even if
            // their extensions differ.
            if (!mediaContent.containsKey(media.getUuid())) {
                byte[] content = getS3MediaContent(media);
                mediaContent.put(media.getUuid(), content);
            }
            return mediaContent.get(media.getUuid());
        }
        return null;
    }

    public Path download(Media media, String downloadDir) {
        Path file = null;
        // Both uuid and extension must be non-blank, since they form the S3 key; otherwise null is
        // returned and nothing is written.
        if (media.getUuid() != null && !media.getUuid().trim().isEmpty() &&
                media.getFileExtension() != null && !media.getFileExtension().trim().isEmpty()) {

            // getMediaContent caches content between multiple calls.
            byte[] content = getMediaContent(media);
            // Missing or empty content also yields a null path.
            if (content != null && content.length > 0)
            {
                if (!downloadDir.endsWith(File.separator))
                {
                    downloadDir += File.separator;
                }
                String downloadFileName = media.getDownloadFileName();
                String fileExtension = media.getFileExtension();
                String fileName = downloadFileName + fileExtension;
                String exportFile = downloadDir + fileName;
                file = Paths.get(exportFile);
                int count = 1;
                // Picks the first free name: if photo.jpg exists, the next tries are photo (2).jpg
                // and then photo (3).jpg, because count starts at 1 and is incremented before use.
                while (Files.exists(file))
                {
                    fileName = downloadFileName + " (" + (++count) + ")" + fileExtension;
                    exportFile = downloadDir + fileName;
                    file = Paths.get(exportFile);
                }
                try
                {
                    Path parentDir = file.getParent();
                    // Creates the target directory and any missing parents before writing.
                    if (!Files.exists(parentDir))
                    {
                        Files.createDirectories(parentDir);
                    }

                    Files.write(file, content);
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
        return file;
    }

    public BufferedImage getAsImage(Media media)
    {
        BufferedImage image = null;
        byte[] content = getMediaContent(media);
        if (content != null && content.length > 0)
        {
            try
            {
                // ImageIO.read returns null when no installed reader recognizes the bytes, so
                // non-image media also give null.
                image = ImageIO.read(new ByteArrayInputStream(content));
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        return image;
    }

    public BufferedImage getAsScaledImage(Media media, int width, int height)
    {
        BufferedImage scaledImage = null;
        BufferedImage image = getAsImage(media);
        if (image != null)
        {
            try
            {
                // Fits the image inside width by height while keeping its proportions: a 400x200
                // source with a 100x100 box gives 100x50.
                scaledImage = Thumbnails.of(image).size(width, height).keepAspectRatio(true).alphaInterpolation(AlphaInterpolation.QUALITY).asBufferedImage();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        return scaledImage;
    }
}
