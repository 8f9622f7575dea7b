/*
 * Plain holder pairing an integer id with a cloud path and a local path.
 */
package dhq.cameraftp.viewer;

public class ZipItem
{
    int id;

    String cloudpath;

    String localpath;
}
