package CyriRex;

import java.util.LinkedList;

/**
 * Handles paged Presto responses by keeping track of the "nextUri" values
 * and optionally prefetching up to {@code fetchSize} pages in the background.
 */
class PagedResultQueue extends AbstractFetcher {
  private final ConnectionProperties config;
  private final PrestoSettings properties;
  private final Object lock = new Object();
  private final LinkedList<ResultPage> pageQueue = new LinkedList<ResultPage>();
  private final int maxQueueSize;
  private final boolean pagingEnabled;
  private FetchWorker pendingFetch;
  private ActiveRequest currentRequest;
  private String nextPageUri;
  private Exception failure;
  private boolean exhausted;
  private boolean closed;

  /**
   * Initializes the paging helper with the first result page returned by
   * Presto.
   *
   * @param firstPage result page containing the initial data and nextUri
   * @param queryConfig connection context used to fetch further pages
   * @param options read options (for the queue size)
   */
  public PagedResultQueue(ResultPage firstPage, ConnectionProperties queryConfig, PrestoSettings options) throws Exception {
    super(false);
    config = queryConfig;
    properties = options;
    // Up to 2 pages are buffered when no options are given.
    maxQueueSize = options == null ? 2 : options.maxBufferedPages;
    pagingEnabled = queryConfig != null && ConfigParser.isPagingEnabled(queryConfig);
    validatePage(firstPage);
    nextPageUri = firstPage.nextUri;
    // With no nextUri, the first page was the only one.
    if (SettingsUtil.isEmpty(nextPageUri)) {
      exhausted = true;
    }
  }

  public void startFetch() {
    // There is no background worker when pages are fetched inline or no further page exists.
    if (pagingEnabled || SettingsUtil.isEmpty(nextPageUri)) {
      return;
    }
    pendingFetch = new FetchWorker(this, 1);
    pendingFetch.submit(new FetchTask(this));
  }

  /**
   * Returns the next page from Presto, blocking until the page is
   * available or an error occurs. When paging is enabled, pages are
   * retrieved inline. Otherwise the queue is filled by a background task.
   *
   * @return the next page or null at the end of data
   */
  public ResultPage takePage() throws Exception {
    if (pagingEnabled) {
      return fetchNextPage();
    }
    while (true) {
      ResultPage page = null;
      FetchWorker worker = null;
      Exception error = null;
      synchronized (lock) {
        // Queued pages are still handed out before a failure is thrown.
        if (pageQueue.size() > 0) {
          page = pageQueue.removeFirst();
          // This wakes the fetch task if it is waiting for space in the queue.
          SettingsUtil.notifyAll(lock);
          return page;
        }
        if (failure != null) {
          error = failure;
          worker = pendingFetch;
          pendingFetch = null;
        } else if (exhausted || closed) {
          worker = pendingFetch;
          pendingFetch = null;
        } else {
          SettingsUtil.await(lock);
          continue;
        }
      }
      // The worker is stopped after leaving the lock, since the fetch task itself synchronizes on
      // lock.
      if (worker != null) {
        worker.stop();
      }
      if (error != null) {
        throw error;
      }
      // null means end of data, or that the queue was closed.
      return null;
    }
  }

  /**
   * Signals the paging task to stop and closes any outstanding Presto
   * request.
   */
  public void close() throws Exception {
    FetchWorker worker = null;
    ActiveRequest request = null;
    synchronized (lock) {
      // Calling close again does nothing.
      if (closed) {
        return;
      }
      closed = true;
      pageQueue.clear();
      worker = pendingFetch;
      pendingFetch = null;
      request = currentRequest;
      currentRequest = null;
      // This wakes takers as well as a producer blocked in enqueue or awaitSpace.
      SettingsUtil.notifyAll(lock);
    }
    if (request != null) {
      request.cancel();
    }
    if (worker != null) {
      worker.stop();
    }
    String link = null;
    synchronized (lock) {
      link = nextPageUri;
    }
    // If the result set was not fully read, the pending nextUri is requested once more through
    // executeAndCheck.
    if (!SettingsUtil.isEmpty(link)) {
      QueryRunner.executeAndCheck(link, config, properties);
    }
  }

  @Override
  public void onFailure(TaskContext context, Task task, Exception ex) {
    synchronized (lock) {
      failure = ex;
      SettingsUtil.notifyAll(lock);
    }
  }

  @Override
  public void onFinished(TaskContext context, Task task) {
    synchronized (lock) {
      exhausted = true;
      SettingsUtil.notifyAll(lock);
    }
  }

  private void validatePage(ResultPage page) throws ParseFailureException {
    // A page with a non-empty errorId throws, with its name, id and detail in the message.
    if (!SettingsUtil.isEmpty(page.errorId)) {
      throw ErrorFactory.wrap(new ErrorInfo.Builder().setMessage("{0} ({1}): {2}", page.errorName, page.errorId, page.errorDetail).build());
    }
  }

  /**
   * Called by the background task to append a page to the queue.
   */
  void enqueue(ResultPage page) {
    synchronized (lock) {
      // Blocks while the queue is full. A page arriving after close is dropped.
      while (!closed && pageQueue.size() >= maxQueueSize) {
        SettingsUtil.await(lock);
      }
      if (closed) {
        return;
      }
      pageQueue.addLast(page);
      SettingsUtil.notifyAll(lock);
    }
  }

  private boolean awaitSpace() {
    synchronized (lock) {
      while (!closed && pageQueue.size() >= maxQueueSize) {
        SettingsUtil.await(lock);
      }
      // false tells the fetch task to stop because the queue was closed.
      return !closed;
    }
  }

  /**
   * Follows the Presto "nextUri" pointer inline.
   *
   * @return the next page from Presto, or null when the result set is
   *         complete
   */
  private ResultPage fetchNextPage() throws Exception {
    String link = null;
    synchronized (lock) {
      if (closed || SettingsUtil.isEmpty(nextPageUri)) {
        exhausted = true;
        return null;
      }
      link = nextPageUri;
    }
    ResultPage page = QueryRunner.executeWithFilter(link, config, properties, this);
    // A null page ends this call without marking the result exhausted.
    if (page == null) {
      return null;
    }
    synchronized (lock) {
      // nextUri is saved before validation, so even an error page advances the link.
      nextPageUri = page.nextUri;
      if (SettingsUtil.isEmpty(nextPageUri)) {
        exhausted = true;
      }
    }
    validatePage(page);
    return page;
  }

  private void setNextPageUri(String link) {
    synchronized (lock) {
      nextPageUri = link;
    }
  }

  private String getNextPageUri() {
    synchronized (lock) {
      return nextPageUri;
    }
  }

  boolean registerRequest(ActiveRequest request) {
    synchronized (lock) {
      if (closed) {
        return false;
      }
      currentRequest = request;
      return true;
    }
  }

  void unregisterRequest(ActiveRequest request) {
    synchronized (lock) {
      if (currentRequest == request) {
        currentRequest = null;
      }
    }
  }

  /**
   * Background task that keeps fetching result pages until Presto reports
   * completion or the caller cancels the operation.
   */
  class FetchTask implements Task {
    private final PagedResultQueue owner;

    public FetchTask(PagedResultQueue owner) {
      this.owner = owner;
    }

    @Override
    public String getName() {
      return "PrestoResultFetch";
    }

    @Override
    public void run(TaskContext context) throws Exception {
      String link = owner.getNextPageUri();
      while (!SettingsUtil.isEmpty(link)) {
        // Waiting for space before each request limits prefetching to maxQueueSize pages.
        if (!owner.awaitSpace()) {
          return;
        }
        ResultPage page = QueryRunner.executeWithFilter(link, owner.config, owner.properties, owner);
        if (page == null) {
          return;
        }
        link = page.nextUri;
        owner.setNextPageUri(link);
        // An error page throws out of run before it is queued.
        owner.validatePage(page);
        owner.enqueue(page);
      }
    }
  }
}
