package common.constants;

/**
 * Message constants shared by the clients.
 */
public interface MessageConstants {
}
