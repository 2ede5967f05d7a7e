/*
 * Defines an enum whose only constant is Photo.
 */
package sup.webdao.framework;

public enum ViewFlag{
	Photo
}
