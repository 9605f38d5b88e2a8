/*
 * Runnable that MandatoryDocumentsAdapter.submitDocument runs on a new thread. It reads the row's
 * extension, Base64 data and DocumentNameId and passes them, with the static uploadPath, to
 * uploadDocument.
 */
package in.EvriVio.FreightIndia.Documents;

class MandatoryUploadTask implements Runnable {
    final ManageKYCDocuments.MandatoryDocumentsAdapter adapter;

    final int position;

    MandatoryUploadTask(ManageKYCDocuments.MandatoryDocumentsAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void run() {
        ManageKYCDocuments activity = adapter.getActivity();
        activity.uploadDocument(adapter.items.get(position).extra, adapter.items.get(position).message,
                ManageKYCDocuments.uploadPath, adapter.items.get(position).subtitle);
    }
}
