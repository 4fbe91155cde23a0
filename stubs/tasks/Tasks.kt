// Stand-in for the tasks library's task handle and its completion listener.
package tasks

class TaskHandle

interface CompletionListener {
    fun onCompletion(task: TaskHandle)
}
