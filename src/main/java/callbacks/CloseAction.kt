package callbacks

typealias CloseAction = () -> Unit
