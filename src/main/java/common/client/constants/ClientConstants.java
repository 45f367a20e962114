package common.client.constants;

/**
 * Several constants.
 * 
 */
public interface ClientConstants
{
}
