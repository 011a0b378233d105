package transfer;

/** Listener for data transfers of a media source; handed on to child sources when they prepare. */
public interface TransferListener {
}
