/*
 * Holds the return code, register address and download URL filled in by UpdateResponseParser.
 */
package unnamed;

final class UpdateResponse
{
    public String returnCode;
    public String registerAddress;
    public String downUrl;
}
