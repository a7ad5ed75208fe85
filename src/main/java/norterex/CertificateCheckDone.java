package norterex;

/**
 * Last step of the token path: the certificate passed, so the validation task's continuation runs.
 */
class CertificateCheckDone extends Callback {
    final CertificateCheckStep parent;

    CertificateCheckDone(CertificateCheckStep parent) {
        this.parent = parent;
    }

    @Override
    public void onSuccess() {
        super.onSuccess();

        parent.parent.parent.parent.continuation.run();
    }
}
