/*
 * When the task calls updateRepositoryUrl, the URL read from source is written to target, with
 * nothing cached between calls.
 */
package norterex;

class SetRepositoryUrlTask extends Task {
    final UrlSource source;
    final UrlTarget target;

    SetRepositoryUrlTask(UrlSource source, UrlTarget target) {
        this.source = source;
        this.target = target;
    }

    @Override
    protected void updateRepositoryUrl() {
        target.setRepositoryUrl(source.getUrl());
    }
}
