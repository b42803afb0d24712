/*
 * Lists the output image formats JPG, PNG and WEBP.
 */
package app.view;

public enum ImageFormat {
    JPG,PNG,WEBP;
}
