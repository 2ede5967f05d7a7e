/*
 * Declares an empty utility class with no fields or methods.
 */
package sup.webdao.framework;

public class FileUtility{

	
}
