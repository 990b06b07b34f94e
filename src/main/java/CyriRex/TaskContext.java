package CyriRex;

/**	What a running task is handed; it carries nothing here. */
class TaskContext
{
}
